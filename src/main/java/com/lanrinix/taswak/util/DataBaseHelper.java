/*
 * Keeps a local SQLite cache, through OrmLite, of categories, app entries, products with their
 * attributes and media, chat messages, inbox rows and key/value settings. One helper is shared
 * through getInstance, and its constructor builds every DAO once and keeps it in a field for the
 * getters to return. Most save methods first look up a row by a column such as category_id with
 * keyid, name, post_id, userId or key_col, then either insert or run a column-wise UPDATE. Product
 * attributes and media live in their own tables linked by postId and are attached again when
 * favourites are read. SQLException is printed rather than thrown everywhere except table creation
 * and dropping.
 */
package com.lanrinix.taswak.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lanrinix.taswak.bean.CategoriesResponse;
import com.lanrinix.taswak.bean.LanriNixResponse;
import com.lanrinix.taswak.bean.ProductResponse;
import com.lanrinix.taswak.bean.SettingBean;
import com.lanrinix.taswak.bean.UsersInbox;
import com.lanrinix.taswak.chat.ChatBean;
import com.lanrinix.taswak.chat.ChatData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DataBaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "tasawk"; // name of the SQLite database file
    /**
     * Raising this makes onUpgrade run on an existing database, and that drops and rebuilds all
     * nine tables, discarding everything cached.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Holds the instance handed out by getInstance; volatile so a helper stored by one thread is
     * seen by the others.
     */
    private static volatile DataBaseHelper dataBaseHelper = null;
    /**
     * Every DAO field is filled once by initDaos; if getDao throws partway, the fields assigned
     * after the failing call stay null and their getters return null.
     */
    private Dao<SettingBean, Integer> settingDao;
    private Dao<LanriNixResponse, Integer> lanriNixDao;
    private Dao<ProductResponse.Attributes, Integer> attributesDao;
    private Dao<UsersInbox, Integer> inboxDao;
    private Dao<ProductResponse, Integer> productsDao;
    private Dao<ProductResponse.Media, Integer> mediaDao;
    private Dao<CategoriesResponse, Integer> categoryDao;
    private Dao<ChatBean, Integer> chatDao;
    private Dao<ChatData, Integer> chatDataDao;


    /**
     * Builds all DAOs at once, so they exist before any save or query method runs.
     */
    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        initDaos();
    }

    /**
     * The first call gets the helper from OpenHelperManager and caches it in the static field;
     * later calls skip both the lock and the manager and return the cached helper.
     */
    public static DataBaseHelper getInstance(Context context) {
        if (dataBaseHelper == null) {
            synchronized (DataBaseHelper.class) {
                dataBaseHelper = OpenHelperManager.getHelper(context, DataBaseHelper.class);
            }
        }
        return dataBaseHelper;
    }

    /**
     * A failure here is only printed, so construction still succeeds with some DAO fields left
     * null.
     */
    private void initDaos() {
        try {
            categoryDao = getDao(CategoriesResponse.class);
            lanriNixDao = getDao(LanriNixResponse.class);
            productsDao = getDao(ProductResponse.class);
            attributesDao = getDao(ProductResponse.Attributes.class);
            mediaDao = getDao(ProductResponse.Media.class);
            chatDao = getDao(ChatBean.class);
            chatDataDao = getDao(ChatData.class);
            inboxDao = getDao(UsersInbox.class);
            settingDao = getDao(SettingBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * createTableIfNotExists leaves existing tables alone, which lets onUpgrade call this again
     * after dropping; a failure is rethrown as RuntimeException so the database open fails instead
     * of carrying on without tables.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            Log.i(DataBaseHelper.class.getName(), "onCreate");
            TableUtils.createTableIfNotExists(connectionSource, CategoriesResponse.class);
            TableUtils.createTableIfNotExists(connectionSource, LanriNixResponse.class);
            TableUtils.createTableIfNotExists(connectionSource, ProductResponse.class);
            TableUtils.createTableIfNotExists(connectionSource, ProductResponse.Attributes.class);
            TableUtils.createTableIfNotExists(connectionSource, ProductResponse.Media.class);
            TableUtils.createTableIfNotExists(connectionSource, ChatBean.class);
            TableUtils.createTableIfNotExists(connectionSource, ChatData.class);
            TableUtils.createTableIfNotExists(connectionSource, UsersInbox.class);
            TableUtils.createTableIfNotExists(connectionSource, SettingBean.class);
        } catch (SQLException e) {
            Log.e(DataBaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The old and new version numbers are not checked; any upgrade drops all nine tables, passing
     * true to ignore errors for tables that are missing, and then recreates them empty through
     * onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i(DataBaseHelper.class.getName(), "onUpgrade");
            TableUtils.dropTable(connectionSource, CategoriesResponse.class, true);
            TableUtils.dropTable(connectionSource, LanriNixResponse.class, true);
            TableUtils.dropTable(connectionSource, ProductResponse.class, true);
            TableUtils.dropTable(connectionSource, ProductResponse.Attributes.class, true);
            TableUtils.dropTable(connectionSource, ProductResponse.Media.class, true);
            TableUtils.dropTable(connectionSource, ChatBean.class, true);
            TableUtils.dropTable(connectionSource, ChatData.class, true);
            TableUtils.dropTable(connectionSource, UsersInbox.class, true);
            TableUtils.dropTable(connectionSource, SettingBean.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            Log.e(DataBaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the DAO built in initDaos, or null if building it failed.
     */
    public Dao<CategoriesResponse, Integer> getCategoriesDao() {
        return categoryDao;
    }

    public Dao<LanriNixResponse, Integer> getLanriNixDao() {
        return lanriNixDao;
    }

    public Dao<ProductResponse, Integer> getProductsDao() {
        return productsDao;
    }

    public Dao<ProductResponse.Attributes, Integer> getAttributeDao() {
        return attributesDao;
    }

    public Dao<ProductResponse.Media, Integer> getMediaDao() {
        return mediaDao;
    }

    public Dao<ChatBean, Integer> getChatDao() {
        return chatDao;
    }

    public Dao<ChatData, Integer> getChatDataDao() {
        return chatDataDao;
    }

    public Dao<UsersInbox, Integer> getInboxDao() {
        return inboxDao;
    }

    public Dao<SettingBean, Integer> getSettingDao() {
        return settingDao;
    }

    /**
     * A category row is identified by the pair category_id and keyid, not by its integer id, so
     * the same category_id may appear once for each keyid.
     */
    public void saveCategories(CategoriesResponse catResponse) {
        try {
            // getCategory returns a fresh empty object on a query failure, so a failed lookup
            // leads to updateCategory rather than create.
            CategoriesResponse result = getCategory(catResponse);
            if (result == null) {
                getCategoriesDao().create(catResponse);
            } else {
                updateCategory(catResponse);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row whose category_id and keyid both equal those of the argument, or null
     * when there is none.
     */
    private CategoriesResponse getCategory(CategoriesResponse categoriesResponse) {
        CategoriesResponse result = null;
        try {
            QueryBuilder<CategoriesResponse, Integer> builder = getCategoriesDao().queryBuilder();
            Where<CategoriesResponse, Integer> where = builder.where();
            where.eq("category_id", categoriesResponse.getCategory_id()).and().eq("keyid",
                    categoriesResponse.getKeyid());
            PreparedQuery<CategoriesResponse> preparedQuery = builder.prepare();
            result = (getCategoriesDao().queryForFirst(preparedQuery));
        } catch (SQLException e) {
            e.printStackTrace();
            result = new CategoriesResponse();
        }
        return result;
    }

    /**
     * Rewrites every listed column on all rows that match the category_id and keyid pair; when
     * nothing matches, no row changes and none is created.
     */
    public void updateCategory(CategoriesResponse categoriesResponse) {
        try {
            UpdateBuilder<CategoriesResponse, Integer> updateBuilder = getCategoriesDao().updateBuilder();
            updateBuilder.updateColumnValue("category_id", categoriesResponse.getCategory_id());
            // Free-text columns are passed as SelectArg so their values are bound as statement
            // parameters rather than written into the SQL text, which keeps quotes inside names
            // from breaking the statement.
            SelectArg category_name_enArg = new SelectArg(categoriesResponse.getCategory_name_en());
            updateBuilder.updateColumnValue("category_name_en", category_name_enArg);
            SelectArg category_name_arArg = new SelectArg(categoriesResponse.getCategory_name_ar());
            updateBuilder.updateColumnValue("category_name_ar", category_name_arArg);
            updateBuilder.updateColumnValue("parent_category_id",
                    categoriesResponse.getParent_category_id());
            updateBuilder.updateColumnValue("keyid", categoriesResponse.getKeyid());
            SelectArg keyvalue_enArg = new SelectArg(categoriesResponse.getKeyvalue_en());
            updateBuilder.updateColumnValue("keyvalue_en", keyvalue_enArg);
            SelectArg keyvalue_arArg = new SelectArg(categoriesResponse.getKeyvalue_ar());
            updateBuilder.updateColumnValue("keyvalue_ar", keyvalue_arArg);
            updateBuilder.updateColumnValue("is_mandatory", categoriesResponse.getIs_mandatory());
            updateBuilder.updateColumnValue("priority", categoriesResponse.getPriority());
            updateBuilder.updateColumnValue("type", categoriesResponse.getType());
            updateBuilder.updateColumnValue("image_path", categoriesResponse.getImage_path());
            updateBuilder.updateColumnValue("type_search", categoriesResponse.getType_search());
            SelectArg values_enArg = new SelectArg(categoriesResponse.getValues_en());
            updateBuilder.updateColumnValue("values_en", values_enArg);
            SelectArg values_arArg = new SelectArg(categoriesResponse.getValues_ar());
            updateBuilder.updateColumnValue("values_ar", values_arArg);
            updateBuilder.updateColumnValue("isSubCategory", categoriesResponse.getIsSubCategory());
            Where<?, ?> where = updateBuilder.where();
            where.eq("category_id", categoriesResponse.getCategory_id()).and().eq("keyid",
                    categoriesResponse.getKeyid());
            updateBuilder.update();
        } catch (SQLException e) {

            e.printStackTrace();
        }
    }


    /**
     * Returns every stored category, or an empty list if the query fails.
     */
    public List<CategoriesResponse> getAllCategories() {
        List<CategoriesResponse> result = null;
        try {
            result = getCategoriesDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * key names a column and goes straight into the WHERE clause; an unknown column raises
     * SQLException, which is turned into an empty list.
     */
    public List<CategoriesResponse> getCategoriesWhere(String key, String value) {
        List<CategoriesResponse> result = null;
        try {
            QueryBuilder<CategoriesResponse, Integer> builder = getCategoriesDao().queryBuilder();
            Where<CategoriesResponse, Integer> where = builder.where();
            where.eq(key, value);
            PreparedQuery<CategoriesResponse> preparedQuery = builder.prepare();
            result = getCategoriesDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Returns rows where column key equals value and column key1 equals keyValue1, sorted by the
     * category name in the app language.
     */
    public List<CategoriesResponse> getChildForGroup(String key, String value, String key1,
                                                     int keyValue1) {
        List<CategoriesResponse> result = null;
        try {
            QueryBuilder<CategoriesResponse, Integer> builder = getCategoriesDao().queryBuilder();
            // The language comes from the appLang setting, defaulting to ar; only en matched
            // case-insensitively switches to English, so EN sorts by category_name_en while fr or
            // any other value sorts by category_name_ar.
            String appLang = AppSetting.getInstance().getString("appLang", "ar");
            String cat_name = "category_name_ar";
            if (appLang.equalsIgnoreCase("en")) {
                cat_name = "category_name_en";
            }
            Where<CategoriesResponse, Integer> where = builder.where();
            where.eq(key, value).and().eq(key1, keyValue1);
            builder.orderBy(cat_name, true);
            PreparedQuery<CategoriesResponse> preparedQuery = builder.prepare();
            result = getCategoriesDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            result = new ArrayList<>();
        }
        return result;
    }


    /**
     * Rows are matched by name to choose between insert and update.
     */
    public void saveLanriNix(LanriNixResponse appsResponse) {
        try {
            LanriNixResponse result = getPixilApp(appsResponse.getName());
            if (result == null) {
                getLanriNixDao().create(appsResponse);
            } else {
                // Dao.update finds the row by the entity's id field, not by name, so the argument
                // must carry the stored row's id for the update to reach it.
                getLanriNixDao().update(appsResponse);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns all stored app entries, or an empty list if the query fails.
     */
    public ArrayList<LanriNixResponse> getLanriNix() {
        ArrayList<LanriNixResponse> result = null;
        try {
            result = (ArrayList<LanriNixResponse>) getLanriNixDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Returns null both when no row has this name and when the query fails, so saveLanriNix
     * creates a row in either case.
     */
    private LanriNixResponse getPixilApp(String name) {
        LanriNixResponse result = null;
        try {
            QueryBuilder<LanriNixResponse, Integer> builder = getLanriNixDao().queryBuilder();
            Where<LanriNixResponse, Integer> where = builder.where();
            where.eq("name", name);
            PreparedQuery<LanriNixResponse> preparedQuery = builder.prepare();
            result = (getLanriNixDao().queryForFirst(preparedQuery));
        } catch (SQLException e) {
            e.printStackTrace();

        }
        return result;
    }

    /**
     * Insert-only: a post whose post_id is already stored is left unchanged; this method itself
     * writes only to the product table, not the attribute or media tables.
     */
    public void saveProduct(ProductResponse productResponse) {
        ProductResponse result = getProductResponseById("post_id", productResponse);
        if (result == null) {
            try {
                getProductsDao().create(productResponse);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Whatever column key names, it is compared with the argument's post_id value; on failure a
     * new empty ProductResponse is returned, which callers treat as an existing row.
     */
    public ProductResponse getProductResponseById(String key, ProductResponse productResponse) {
        ProductResponse result = null;
        try {
            QueryBuilder<ProductResponse, Integer> builder = getProductsDao().queryBuilder();
            Where<ProductResponse, Integer> where = builder.where();
            where.eq(key, productResponse.getPost_id());
            PreparedQuery<ProductResponse> preparedQuery = builder.prepare();

            result = (getProductsDao().queryForFirst(preparedQuery));
        } catch (SQLException e) {
            e.printStackTrace();
            result = new ProductResponse();
        }
        return result;
    }

    /**
     * Attributes and media are written first, then the product row is inserted when its post_id is
     * missing, otherwise updated.
     */
    public void updateProduct(ProductResponse productResponse) {
        updateProductAttribute(productResponse);
        updateProductMedia(productResponse);
        ProductResponse result = getProductResponseById("post_id", productResponse);
        if (getProductResponseById("post_id", productResponse) == null) {
            try {
                getProductsDao().create(productResponse);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Only the three flag columns change on an existing product; all its other columns
                // keep the values from the first insert.
                UpdateBuilder<ProductResponse, Integer> builder = getProductsDao().updateBuilder();
                builder.updateColumnValue("isSpammed", productResponse.getIsSpammed());
                builder.updateColumnValue("isViewed", productResponse.getIsViewed());
                builder.updateColumnValue("is_favourite", productResponse.getIs_favourite());
                Where<?, ?> where = builder.where();
                where.eq("post_id", productResponse.getPost_id());
                builder.update();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * getAttributes() must not return null: a NullPointerException there is not caught by the
     * SQLException handlers.
     */
    public void updateProductAttribute(ProductResponse productResponse) {
        List<ProductResponse.Attributes> result = getProductAttribute(productResponse.getPost_id());
        // With no stored attributes for this post, every incoming attribute is inserted after its
        // postId is stamped.
        if (result.isEmpty()) {
            for (int i = 0; i < productResponse.getAttributes().size(); i++) {
                try {
                    productResponse.getAttributes().get(i).setPostId(productResponse.getPost_id());
                    getAttributeDao().create(productResponse.getAttributes().get(i));
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Otherwise only rows whose postId and key already match are rewritten; for example
            // stored {color} and incoming {color, size} updates color and leaves size unstored,
            // while stored keys missing from the input stay as they are.
            for (int i = 0; i < productResponse.getAttributes().size(); i++) {
                ProductResponse.Attributes attributes = productResponse.getAttributes().get(i);
                attributes.setPostId(productResponse.getPost_id());
                try {
                    // Each incoming attribute rewrites only the stored row with its key.
                    UpdateBuilder<ProductResponse.Attributes, Integer> builder = getAttributeDao().updateBuilder();
                    builder.updateColumnValue("key", productResponse.getAttributes().get(i).getKey());
                    builder.updateColumnValue("val", productResponse.getAttributes().get(i).getVal());
                    Where<?, ?> where = builder.where();
                    where.eq("postId", attributes.getPostId()).and().eq("key", new SelectArg(attributes.getKey()));
                    builder.update();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Works like updateProductAttribute, but on the media table and matching on media_name;
     * getMedia() must not return null.
     */
    public void updateProductMedia(ProductResponse productResponse) {
        List<ProductResponse.Media> result = getProductMedia(productResponse.getPost_id());
        // An empty result, which getProductMedia also returns on a query failure, sends every
        // incoming item down the insert path.
        if (result.isEmpty()) {
            for (int i = 0; i < productResponse.getMedia().size(); i++) {
                try {
                    productResponse.getMedia().get(i).setPostId(productResponse.getPost_id());
                    getMediaDao().create(productResponse.getMedia().get(i));
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Items whose media_name is not yet stored for this post are not inserted here, and
            // stored items absent from the input are kept.
            for (int i = 0; i < productResponse.getMedia().size(); i++) {
                ProductResponse.Media media = productResponse.getMedia().get(i);
                media.setPostId(productResponse.getPost_id());
                try {
                    // Each incoming item rewrites only the stored row with its media_name.
                    UpdateBuilder<ProductResponse.Media, Integer> builder = getMediaDao().updateBuilder();
                    builder.updateColumnValue("media_name",
                            productResponse.getMedia().get(i).getMedia_name());
                    builder.updateColumnValue("is_main",
                            productResponse.getMedia().get(i).getIs_main());
                    builder.updateColumnValue("type", productResponse.getMedia().get(i).getType());
                    builder.updateColumnValue("thumb", productResponse.getMedia().get(i).getThumb());
                    Where<?, ?> where = builder.where();
                    where.eq("postId", media.getPostId()).and().eq("media_name", new SelectArg(media.getMedia_name()));
                    builder.update();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * key is the is_favourite value to match, for example 1; each product found then costs two
     * more queries to attach its media and attributes, so N products mean 2N extra queries.
     */
    public List<ProductResponse> getFavProducts(int key) {
        List<ProductResponse> result = null;
        try {
            QueryBuilder<ProductResponse, Integer> builder = getProductsDao().queryBuilder();
            Where<ProductResponse, Integer> where = builder.where();
            where.eq("is_favourite", key);
            PreparedQuery<ProductResponse> preparedQuery = builder.prepare();
            result = (getProductsDao().query(preparedQuery));
            for (int i = 0; i < result.size(); i++) {
                result.get(i).setMedia((ArrayList<ProductResponse.Media>) getProductMedia(result.get(i).getPost_id()));
                result.get(i).setAttributes((ArrayList<ProductResponse.Attributes>) getProductAttribute(result.get(i).getPost_id()));
            }
        } catch (SQLException e) {
            e.printStackTrace();
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Returns the media rows stored under this postId, or an empty list when there are none or the
     * query fails.
     */
    public List<ProductResponse.Media> getProductMedia(int post_id) {
        List<ProductResponse.Media> result = null;
        try {
            QueryBuilder<ProductResponse.Media, Integer> builder = getMediaDao().queryBuilder();
            Where<ProductResponse.Media, Integer> where = builder.where();
            where.eq("postId", post_id);
            PreparedQuery<ProductResponse.Media> preparedQuery = builder.prepare();
            result = (getMediaDao().query(preparedQuery));

        } catch (SQLException e) {
            e.printStackTrace();
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Returns the attribute rows stored under this postId, or an empty list when there are none or
     * the query fails.
     */
    public List<ProductResponse.Attributes> getProductAttribute(int post_id) {
        List<ProductResponse.Attributes> result = null;
        try {
            QueryBuilder<ProductResponse.Attributes, Integer> builder = getAttributeDao().queryBuilder();
            Where<ProductResponse.Attributes, Integer> where = builder.where();
            where.eq("postId", post_id);
            PreparedQuery<ProductResponse.Attributes> preparedQuery = builder.prepare();
            result = (getAttributeDao().query(preparedQuery));

        } catch (SQLException e) {
            e.printStackTrace();
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Empties the product, attribute, media, chat, chat-data and inbox tables by dropping and
     * recreating them; categories, app entries and settings are kept.
     */
    public void clearUserTables() {
        try {
            Log.i(DataBaseHelper.class.getName(), "clear User tables");
            // connectionSource is the field inherited from OrmLiteSqliteOpenHelper; errors on
            // dropping a missing table are ignored, but any other SQLException is rethrown as
            // RuntimeException.
            TableUtils.dropTable(connectionSource, ProductResponse.class, true);
            TableUtils.dropTable(connectionSource, ProductResponse.Attributes.class, true);
            TableUtils.dropTable(connectionSource, ProductResponse.Media.class, true);
            TableUtils.dropTable(connectionSource, ChatBean.class, true);
            TableUtils.dropTable(connectionSource, ChatData.class, true);
            TableUtils.dropTable(connectionSource, UsersInbox.class, true);
            TableUtils.createTableIfNotExists(connectionSource, ProductResponse.class);
            TableUtils.createTableIfNotExists(connectionSource, ProductResponse.Attributes.class);
            TableUtils.createTableIfNotExists(connectionSource, ProductResponse.Media.class);
            TableUtils.createTableIfNotExists(connectionSource, ChatBean.class);
            TableUtils.createTableIfNotExists(connectionSource, ChatData.class);
            TableUtils.createTableIfNotExists(connectionSource, UsersInbox.class);


        } catch (SQLException e) {
            Log.e(DataBaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Only the ChatData part is stored, stamped first with the bean's account id so getChat can
     * find it; every call adds a new row, with no check for duplicates.
     */
    public void saveChat(ChatBean result) {
        try {
            result.getData().setAccount_id(result.getAccountID());
            getChatDataDao().create(result.getData());
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }


    /**
     * Distinct over six selected columns, so messages identical in those columns collapse into one
     * result; columns outside the six are not read, and those fields stay unset in the returned
     * objects.
     */
    public ArrayList<ChatData> getDistinctChatByAccountID(int accountID) {
        ArrayList<ChatData> result = null;
        QueryBuilder<ChatData, Integer> builder = getChatDataDao().queryBuilder();
        try {
            builder.distinct().selectColumns("name", "date", "message", "suid","ruid","type");
            builder.where().eq("ruid", accountID);
            PreparedQuery<ChatData> preparedQuery = builder.prepare();
            result = (ArrayList<ChatData>) getChatDataDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Reads the ChatBean table and keeps rows whose touser and fromuser both match the arguments.
     */
    public ArrayList<ChatBean> getChatByAccountID(int toUser, int fromuser) {
        ArrayList<ChatBean> result = null;
        QueryBuilder<ChatBean, Integer> builder = getChatDao().queryBuilder();
        try {
            builder.where().eq("touser", toUser).and().eq("fromuser", fromuser);

            PreparedQuery<ChatBean> preparedQuery = builder.prepare();
            List<ChatBean> chatBeanList = getChatDao().query(preparedQuery);
            result = (ArrayList<ChatBean>) chatBeanList;
        } catch (SQLException e) {
            e.printStackTrace();
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Matches the account_id that saveChat stamps onto each stored message.
     */
    public ArrayList<ChatData> getChat(int accountID) {
        ArrayList<ChatData> result = null;
        QueryBuilder<ChatData, Integer> builder = getChatDataDao().queryBuilder();
        try {
            builder.distinct().where().eq("account_id", accountID);

            PreparedQuery<ChatData> preparedQuery = builder.prepare();
            result = (ArrayList<ChatData>) getChatDataDao().query(preparedQuery);
        } catch (SQLException exception) {
            exception.printStackTrace();
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * toUser is compared with suid and fromuser with ruid, so only one direction of a conversation
     * comes back; swapping the arguments gives the other direction.
     */
    public ArrayList<ChatData> getChatDataByID(int toUser, int fromuser) {
        ArrayList<ChatData> result = null;
        QueryBuilder<ChatData, Integer> builder = getChatDataDao().queryBuilder();
        try {
            builder.distinct().where().eq("ruid", fromuser).and().eq("suid", toUser);
            PreparedQuery<ChatData> preparedQuery = builder.prepare();
            result = (ArrayList<ChatData>) getChatDataDao().query(preparedQuery);
        } catch (SQLException exception) {
            exception.printStackTrace();
            result = new ArrayList<>();
        }
        return result;
    }


    /**
     * Inbox rows are keyed by userId; an existing row has only its last message, date, avatar and
     * unread count rewritten.
     */
    public void saveInbox(UsersInbox usersInbox) {
        try {
            UsersInbox result = getUserInboxByID(usersInbox.getUserId());
            if (result == null) {
                getInboxDao().create(usersInbox);
            } else {
                UpdateBuilder<UsersInbox, Integer> builder = getInboxDao().updateBuilder();
                builder.updateColumnValue("lastMessage", usersInbox.getLastMessage());
                builder.updateColumnValue("date", usersInbox.getDate());
                builder.updateColumnValue("avatar", usersInbox.getAvatar());
                builder.updateColumnValue("messageUnread", usersInbox.getMessageUnread());
                builder.where().eq("userId", usersInbox.getUserId());
                builder.update();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when no row has this userId and when the query fails, so saveInbox inserts
     * in either case.
     */
    public UsersInbox getUserInboxByID(int id) {
        UsersInbox result = null;
        QueryBuilder<UsersInbox, Integer> builder = getInboxDao().queryBuilder();
        try {
            builder.distinct().where().eq("userId", id);
            PreparedQuery<UsersInbox> preparedQuery = builder.prepare();
            result = getInboxDao().queryForFirst(preparedQuery);
        } catch (SQLException exception) {
            exception.printStackTrace();

        }
        return result;
    }

    /**
     * Rows come back ordered by the date column, highest value first, with fully identical rows
     * collapsed by distinct; an empty list is returned on failure.
     */
    public ArrayList<UsersInbox> getUsersInbox() {
        ArrayList<UsersInbox> result = null;
        try {
            QueryBuilder<UsersInbox, Integer> builder = getInboxDao().queryBuilder();
            builder.orderBy("date", false);
            builder.distinct();
            PreparedQuery<UsersInbox> preparedQuery = builder.prepare();
            result = (ArrayList<UsersInbox>) getInboxDao().query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Create or update depends on getSetting: a key already stored is updated, a new one created.
     */
    public void saveSetting(SettingBean bean) {
        try {
            SettingBean result = getSetting(bean.getKey_col());
            // On a query failure getSetting returns a new SettingBean rather than null, which also
            // sends the bean to updateSetting.
            if (result != null) {
                updateSetting(bean);
            } else {
                getSettingDao().create(bean);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored row of the given key, or null when there is none.
     */
    public SettingBean getSetting(String key) {
        SettingBean result = null;
        try {
            QueryBuilder<SettingBean, Integer> builder = getSettingDao().queryBuilder();
            // The key is bound through SelectArg, so it reaches the query as a parameter whatever
            // characters it contains.
            builder.where().eq("key_col", new SelectArg(key));

            PreparedQuery<SettingBean> preparedQuery = builder.prepare();
            result = (getSettingDao().queryForFirst(preparedQuery));
        } catch (SQLException exception) {
            exception.printStackTrace();
            // A query failure yields a new SettingBean instead of null, so callers cannot tell it
            // apart from a stored row by a null check.
            result = new SettingBean();
        }
        return result;
    }

    /**
     * The row is located by the bean's id, not by key_col, so bean.getId() must be the id of the
     * stored row for this update to change it; key_col is rewritten as well.
     */
    public void updateSetting(SettingBean bean) {
        try {
            UpdateBuilder<SettingBean, Integer> builder = getSettingDao().updateBuilder();
            builder.updateColumnValue("key_col", bean.getKey_col());
            builder.updateColumnValue("value", bean.getValue());
            builder.where().eq("id", bean.getId());
            builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
