/*
 * Runs the third step of creating a post: it lists the attribute fields of the chosen category,
 * collects the user's answers and uploads the post with its media. The rows come from the local
 * database through getSubCategories, and that call must finish before the adapter is built,
 * because the adapter's constructor sizes selectedEdittext from subCats. Each row is drawn by type
 * (spinner, free text, multi-choice dialog, range bar, decimal or number field), and its answer is
 * kept in the position-keyed SparseArrays. Pressing Next checks mandatory rows and joins the
 * answers into one "key**value^key**value" string. addPost then sends that string with the earlier
 * steps' arguments and up to four stored media files, and the ApiProxy callbacks drive the
 * progress dialog and the result dialog.
 */
package com.lanrinix.taswak.fragments;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.commonsdroid.dialoghelper.DialogHelper;
import com.commonsdroid.dialoginterface.AlertButtonsClickListener;
import com.commonsdroid.dialoginterface.ListDialogListener;
import com.efor18.rangeseekbar.RangeSeekBar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.lanrinix.taswak.R;
import com.lanrinix.taswak.api.ApiProxy;
import com.lanrinix.taswak.api.RequestInterface;
import com.lanrinix.taswak.bean.CategoriesResponse;
import com.lanrinix.taswak.bean.KeyValueObject;
import com.lanrinix.taswak.bean.RequestResponse;
import com.lanrinix.taswak.bean.Resource;
import com.lanrinix.taswak.util.AppSetting;
import com.lanrinix.taswak.util.DataBaseHelper;
import com.lanrinix.taswak.util.KeyboardUtil;
import com.lanrinix.taswak.util.LogUtil;
import com.lanrinix.taswak.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click handler for both buttons, as the ApiProxy callback target and as the listener
 * of the success dialog, so onPositiveButtonClick runs only for dialogs that were given this
 * fragment as listener.
 */
public class AddPost3Fragment extends BaseFragment implements View.OnClickListener, RequestInterface, AlertButtonsClickListener {
    private ListView mListView;
    private AddPostAdapter adapter;
    private Button mNext, mPrevious;
    private ArrayList<CategoriesResponse> subCats;
    private SparseArray<Integer> selectedSpinners = new SparseArray<Integer>(); // list position -> selected spinner index
    private SparseArray<ArrayList<KeyValueObject>> selectedItems = new SparseArray<ArrayList<KeyValueObject>>(); // list position -> selected key/values
    private SparseArray<SpinnerAdapter> spinnerAdapters = new SparseArray<SpinnerAdapter>(); // list position -> spinner adapter
    /**
     * The adapter's constructor fills this with one placeholder per row (key 0, empty text), so
     * get(position) works for every row before any text is typed. It keeps what is shown in a
     * recycled field, while selectedItems keeps what is submitted.
     */
    private ArrayList<KeyValueObject> selectedEdittext = new ArrayList<KeyValueObject>(); // entered text per list position
    /**
     * getItemViewType returns these values, and they must stay within 0 to getViewTypeCount() - 1
     * so that ListView can pool recycled rows by type.
     */
    private static final int SELECT = 0;
    private static final int TEXT = 1;
    private static final int MULTI_SELECT = 2;
    private static final int METER = 3;
    private static final int DECIMAL = 4;
    private static final int NUMBER = 5;
    private ArrayList<ArrayList<KeyValueObject>> allData;
    /**
     * Each meter row's listener overwrites both fields, so with several meter rows only the bar
     * moved last is kept.
     */
    private int max;
    private int min;
    /**
     * Handed to KeyboardUtil each time the keyboard is hidden.
     */
    private EditText mHiddenEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_post3, null);

        // The arguments must also carry "name", "description" and "price", which addPost reads and
        // trims later.
        int category_id = getArguments().getInt("category_id");
        LogUtil.debug("category ID : " + category_id);
        subCats = new ArrayList<CategoriesResponse>();

        mListView = (ListView) view.findViewById(R.id.lv_add_post);
        // Replaces the empty list made above with the database result. The adapter below reads its
        // size, so this call has to stay before new AddPostAdapter().
        getSubCategories(category_id);
        allData = new ArrayList<ArrayList<KeyValueObject>>();

        adapter = new AddPostAdapter();
        mListView.setAdapter(adapter);

        mNext = (Button) view.findViewById(R.id.btn_next);
        mNext.setOnClickListener(this);
        mPrevious = (Button) view.findViewById(R.id.btn_prev);
        mPrevious.setOnClickListener(this);

        mHiddenEditText = (EditText) view.findViewById(R.id.editText2);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a fling hides the keyboard; a slow drag leaves it open, so the user can
                // scroll a little while still typing.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    hideKeyboard();
                }
            }
        });
        return view;
    }

    /**
     * Used before leaving in either direction and on a fling, so no soft keyboard stays over the
     * next screen.
     */
    private void hideKeyboard() {
        KeyboardUtil.hideKeyboard(getActivity(), mHiddenEditText);
    }

    @Override
    public void onClick(View v) {
        // Validates every row in list order and stops at the first mandatory row that has no
        // answer, so at most one "required" dialog is shown per press.
        if (v == mNext) {
            hideKeyboard();
            // The field still being typed in loses focus, so its answer is stored below.
            mListView.clearFocus();

            // Collects pairs as key**value, each followed by '^'. For example, key 7 with "Red"
            // and key 9 with "4" build "7**Red^9**4^", and the trailing '^' is cut before sending.
            StringBuilder attr = new StringBuilder();
            // The count equals subCats.size(), so the loop also covers rows scrolled off screen,
            // whose answers live only in the SparseArrays.
            int count = mListView.getCount();

            LogUtil.d("devuser", "Count :: " + count);

            // Text, decimal and number answers reach selectedItems only when their field loses
            // focus, which the clearFocus above gives the field still being typed in.
            for (int i = 0; i < count; i++) {

                // Comes from the row's type string, not from its view, so rows that were never
                // drawn are still classified.
                int type = adapter.getItemViewType(i);
                ArrayList<KeyValueObject> answer = selectedItems.get(i);

                // A mandatory row needs a stored, non-empty first value. A SELECT row also needs
                // to have been touched, as checked below.
                if (adapter.getItem(i).getIs_mandatory() == 1) {

                    // An empty answer (a field emptied, or a multi-select with nothing chosen) is
                    // reported missing like one never given.
                    if (answer != null && !answer.isEmpty() && !TextUtils.isEmpty(answer.get(0).getValue())) {

                        // The spinner reports its first item as soon as it is bound, so answer is
                        // filled even when the user never opened it. getSelected tells a real
                        // choice from that automatic one.
                        if (type == SELECT) {

                            if (spinnerAdapters.get(i).getSelected()) {

                                attr.append(answer.get(0).getKey()).append("**").append(answer.get(0).getValue()).append("^");

                            } else {
                                // The field label in the app language, which defaults to Arabic
                                // when no language is stored.
                                String txt;
                                if (AppSetting.getInstance().getString("appLang", "ar").equalsIgnoreCase("ar")) {
                                    txt = adapter.getItem(i).getKeyvalue_ar();
                                } else {
                                    txt = adapter.getItem(i).getKeyvalue_en();
                                }
                                // Dialog 213 is shown without a listener, so dismissing it only
                                // returns the user to the form; the return stops the loop.
                                DialogHelper.showDialog(getSherlockActivity().getSupportFragmentManager(), getString(R.string.addpost_title), txt + " " + getString(R.string.add_post_required), 213);
                                LogUtil.debug("mandatory Field");
                                return;
                            }

                        } else if (type == MULTI_SELECT) {
                            // Every chosen option becomes its own pair with the row's key. For
                            // example, Red and Green under key 12 give "12**Red^12**Green^".
                            for (int j = 0; j < answer.size(); j++) {

                                attr.append(answer.get(j).getKey()).append("**").append(answer.get(j).getValue()).append("^");
                            }
                        } else {
                            // Text, decimal and number rows store exactly one pair, so index 0 is
                            // the whole answer.
                            attr.append(answer.get(0).getKey()).append("**").append(answer.get(0).getValue()).append("^");
                        }

                    } else {
                        // The label here is chosen the same way as in the SELECT branch above.
                        String txt;
                        if (AppSetting.getInstance().getString("appLang", "ar").equalsIgnoreCase("ar")) {
                            txt = adapter.getItem(i).getKeyvalue_ar();
                        } else {
                            txt = adapter.getItem(i).getKeyvalue_en();
                        }
                        DialogHelper.showDialog(getSherlockActivity().getSupportFragmentManager(), getString(R.string.addpost_title), txt + " " + getString(R.string.add_post_required), 213);
                        LogUtil.debug("mandatory Field");
                        return;
                    }
                } else {
                    // An optional SELECT is sent only once touched, as its first item is reported
                    // without user input.
                    if (answer != null && (type != SELECT || spinnerAdapters.get(i).getSelected())) {
                        // A multi-select row that was touched but emptied stores an empty list, so
                        // this loop adds nothing for it, while other types below read index 0.
                        if (type == MULTI_SELECT) {
                            for (int j = 0; j < answer.size(); j++) {

                                attr.append(answer.get(j).getKey()).append("**").append(answer.get(j).getValue()).append("^");
                            }
                        } else {
                            attr.append(answer.get(0).getKey()).append("**").append(answer.get(0).getValue()).append("^");
                        }
                    } else {
                        LogUtil.debug("NOT mandatory Field");
                    }

                }

            }

            // Removes the final '^'. For example, "7**Red^9**4^" becomes "7**Red^9**4", which is
            // then sent as list_of_attributes.
            if (attr.length() != 0) {
                attr.deleteCharAt(attr.length() - 1);

                LogUtil.debug(attr.toString());
                addPost(attr.toString());
            } else {
                // Reached when no row produced any pair, for example when every row is optional
                // and untouched.
                DialogHelper.showDialog(getSherlockActivity().getSupportFragmentManager(), getString(R.string.addpost_title), getString(R.string.empty_field), 213);
            }
        } else if (v == mPrevious) {
            // Going back pops this fragment, so its in-memory answers are lost unless the same
            // instance is shown again.
            hideKeyboard();
            getSherlockActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Sends the post as a multipart request. The app folder on external storage is created first
     * because getVideoThumbnil writes its PNGs there and createNewFile does not create parent
     * folders. mkdir creates only that last folder level.
     */
    private void addPost(String attr) {
        String extr = Environment.getExternalStorageDirectory().toString();
        File folder = new File(extr + "/" + getString(R.string.app_name).toLowerCase(Locale.ENGLISH));
        if (!folder.exists()) {
            folder.mkdir();
        }

        AppSetting appSetting = AppSetting.getInstance();
        Bundle bundle = getArguments();

        RequestParams params = new RequestParams();
        // The trimmed arguments must be non-null, and "category_id" from the arguments becomes
        // second_category_id, the same id used to load the attribute rows.
        params.put("account_id", appSetting.getAccount().getAccount_id() + "");
        params.put("title", bundle.getString("name").trim());
        params.put("description", bundle.getString("description").trim());
        params.put("price", bundle.getString("price").trim());
        params.put("second_category_id", bundle.getInt("category_id") + "");

        params.put("list_of_attributes", attr);

        // The fresh Resource is the default that AppSetting returns when nothing is stored under
        // the key.
        Resource main = new Resource();
        main = appSetting.getResource("mainResource", main);

        // A missing main file is only logged, so the request is still sent without file1.
        try {
            params.put("file1", new File(main.path));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


        // For a video, a thumbnail is generated from the file and sent alongside it.
        // getVideoThumbnil returns null when no frame or file could be made.
        if (main.isVideo) {

            try {
                File file = getVideoThumbnil(main.path);
                params.put("file1_thum", file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }

        // The stored keys resource1 to resource3 map to the upload fields file2 to file4. Each one
        // is added only when its path is non-empty, so unused slots are left out.
        Resource file2 = new Resource();
        file2 = appSetting.getResource("resource1", file2);

        if (!TextUtils.isEmpty(file2.path)) {
            try {
                params.put("file2", new File(file2.path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (file2.isVideo) {
                File file = null;
                try {
                    file = getVideoThumbnil(file2.path);
                    params.put("file2_thum", file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        // The third file follows the same steps as the second, with its own thumbnail field
        // file3_thum.
        Resource file3 = new Resource();
        file3 = appSetting.getResource("resource2", file3);

        if (!TextUtils.isEmpty(file3.path)) {
            try {
                params.put("file3", new File(file3.path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (file3.isVideo) {
                File file = getVideoThumbnil(file3.path);
                try {
                    params.put("file3_thum", file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        // The fourth file follows the same steps, with its own thumbnail field file4_thum.
        Resource file4 = new Resource();
        file4 = appSetting.getResource("resource3", file4);

        if (!TextUtils.isEmpty(file4.path)) {
            try {
                params.put("file4", new File(file4.path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (file4.isVideo) {
                File file = null;
                try {
                    file = getVideoThumbnil(file4.path);
                    params.put("file4_thum", file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        // This fragment receives the request's start, success and finish callbacks. "addPost" is
        // passed as the tag and is not checked by the success handlers.
        ApiProxy proxy = new ApiProxy(this);

        proxy.addPost("addPost", params);
    }

    /**
     * Writes a mini-kind frame of the video to a PNG in the app folder and returns that file, or
     * null when no frame can be had or the file cannot be written. The name takes the video's file
     * name, so each video of a post gets its own thumbnail file.
     */
    private File getVideoThumbnil(String file) {

        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file, MediaStore.Video.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Android ignores the quality argument for PNG, which is lossless, so the 40 has no effect
        // on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 40, bytes);
        // The name adds the video's file name to a fixed prefix. For example, clip.mp4 gives
        // video_thumbnilclip.mp4.png in the app folder.
        File f = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name).toLowerCase(Locale.ENGLISH) + "/" + "video_thumbnil" + new File(file).getName() + ".png");
        try {
            // Returns false when the file already exists, and the stream below then overwrites it,
            // so posting the same video again reuses the same thumbnail file.
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            // The finally block closes the stream even when the write fails. The IOException is
            // then caught below and the method returns null.
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return f;
    }

    /**
     * The response is parsed into RequestResponse, and code 1 means the post was accepted. Only
     * the success dialog (2234) gets this fragment as its listener, so only that dialog's positive
     * button clears the stored media and closes the activity. The server's description text is
     * shown either way.
     */
    @Override
    public void onRequestSuccess(JSONObject response, String tag) {
        Gson gson = new GsonBuilder().create();
        RequestResponse requestResponse = gson.fromJson(response.toString(), RequestResponse.class);
        if (requestResponse.getCode() == 1) {
            DialogHelper.showDialog(getActivity().getSupportFragmentManager(), getString(R.string.addpost_success), requestResponse.getDescription(), this, 2234);
        } else {
            DialogHelper.showDialog(getActivity().getSupportFragmentManager(), getString(R.string.addpost_title), requestResponse.getDescription(), 234);
        }
    }

    /**
     * An array response is only logged.
     */
    @Override
    public void onRequestSuccess(JSONArray response, String tag) {
        LogUtil.debug(response.toString());
    }

    /**
     * The progress dialog that onRequestStart opened through BaseFragment's callback is closed
     * here.
     */
    @Override
    public void onRequestFinish() {
        fragmentCallBack.stopProgressDialog();
    }

    @Override
    public void onRequestStart() {
        // The false argument is passed on to the host's showProgressDialog.
        fragmentCallBack.showProgressDialog(false);
    }

    /**
     * Builds one row per subCats entry. Row state lives in the outer position-keyed maps, not in
     * the recycled views, so each bind restores it by position. The inflater is taken from the
     * activity when the adapter is built, which happens in onCreateView while the fragment is
     * attached.
     */
    public class AddPostAdapter extends BaseAdapter {
        LayoutInflater inflater = getSherlockActivity().getLayoutInflater();
        AppSetting appSetting = AppSetting.getInstance();
        /**
         * Set to the row's key id when a multi-select button is clicked.
         */
        int id;
        ArrayList<Boolean> selectedITems = new ArrayList<Boolean>();

        /**
         * Seeds one placeholder per row. subCats must already hold the database rows at this
         * point.
         */
        public AddPostAdapter() {
            for (int i = 0; i < subCats.size(); i++) {
                selectedEdittext.add(new KeyValueObject(0, ""));
            }

        }

        @Override
        public int getCount() {
            return subCats.size();
        }

        @Override
        public CategoriesResponse getItem(int position) {
            return subCats.get(position);
        }

        /**
         * Maps the type string without regard to case, so "Select" gives SELECT, and any unknown
         * string such as "date" is drawn as NUMBER.
         */
        @Override
        public int getItemViewType(int position) {
            return subCats.get(position).getType().equalsIgnoreCase("select") ?
                    SELECT : subCats.get(position).getType().equalsIgnoreCase("text") ?
                    TEXT : subCats.get(position).getType().equalsIgnoreCase("multiselect") ?
                    MULTI_SELECT : subCats.get(position).getType().equalsIgnoreCase("meter") ?
                    METER : subCats.get(position).getType().equalsIgnoreCase("decimal") ?
                    DECIMAL : subCats.get(position).getType().equalsIgnoreCase("number") ?
                    NUMBER : NUMBER;
        }

        /**
         * Must match the six type constants, or ListView could hand getView a recycled view of the
         * wrong type.
         */
        @Override
        public int getViewTypeCount() {
            return 6;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Time at which a TEXT field last lost focus. It starts at 0, so the first bind sees a gap
         * far above 250 ms and does not reclaim focus.
         */
        private long mTextLostFocusTimestamp;

        /**
         * Gives focus back to the field being bound when a text field lost focus less than 250 ms
         * earlier, as happens when the list rebinds rows while the keyboard opens. For example,
         * focus lost at 1000 ms and a rebind at 1100 ms gives 100 < 250, so focus is requested; a
         * rebind at 1300 ms gives 300, so it is not. A timestamp of -1 turns this off.
         */
        private void reclaimFocus(View editText, final long timestamp) {

            if (timestamp != -1) {
                // force focus back if the EditText lost it less than 250ms ago
                if (System.currentTimeMillis() - timestamp < 250)
                    editText.requestFocus();
            }
        }

        /**
         * Each case inflates its layout only when there is no recycled view, then rebinds that
         * row's stored state. The label at the end is set for every type, since each layout has
         * tv_attrib_key.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AddPostViewHolder holder = null;

            int type = getItemViewType(position);

            CategoriesResponse categoriesResponse;
            ArrayList<KeyValueObject> keyValObj;

            final CategoriesResponse categoriesResponse1;

            switch (type) {
                case SELECT:

                    // ListView recycles only rows of the same view type, so the tag of convertView
                    // is a holder whose fields this type filled.
                    if (convertView == null) {
                        holder = new AddPostViewHolder();
                        convertView = inflater.inflate(R.layout.add_post_3_selectrow, null);
                        holder.textView = (TextView) convertView.findViewById(R.id.tv_attrib_key);
                        holder.spinner = (Spinner) convertView.findViewById(R.id.sp_select);
                        convertView.setTag(holder);
                    } else {
                        holder = (AddPostViewHolder) convertView.getTag();
                    }
                    categoriesResponse = getItem(position);
                    keyValObj = new ArrayList<KeyValueObject>();
                    String txt = "";
                    if (appSetting.getString("appLang", "ar").equalsIgnoreCase("ar")) {
                        txt = categoriesResponse.getValues_ar();
                    } else {
                        txt = categoriesResponse.getValues_en();
                    }
                    // The values are comma-separated "label:text" entries, and only the text after
                    // the first colon is kept. For example, "1:Red,2:Blue" gives Red and Blue,
                    // each under the row's key id, and an entry without a colon is dropped.
                    String[] temp = txt.split(",");
                    if (temp.length > 0) {
                        for (int i = 0; i < temp.length; i++) {
                            String[] newData = temp[i].split(":");
                            if (newData.length > 1) {
                                keyValObj.add(new KeyValueObject(categoriesResponse.getKeyid(), newData[1]));
                            }
                        }
                    }

                    // One adapter per position is cached, so its touched flag survives scrolling.
                    // When a cached adapter exists, the list parsed above is not used.
                    final SpinnerAdapter adapter;
                    if (spinnerAdapters.get(position) == null) {
                        adapter = new SpinnerAdapter(keyValObj, position);
                    } else {
                        adapter = spinnerAdapters.get(position);
                    }
                    spinnerAdapters.put(position, adapter);

                    holder.spinner.setAdapter(adapter);

                    // A selection is restored only for a spinner the user has touched. An
                    // untouched one keeps its prompt and its automatic first item.
                    if (selectedSpinners.get(position) != null && adapter.getSelected()) {
                        int selectedID = selectedSpinners.get(position, 2);
                        holder.spinner.setSelection(selectedID, true);
                        adapter.setIsSelected(true);
                        adapter.notifyDataSetChanged();
                    }

                    // setAdapter causes an onItemSelected for item 0 without any user action, so
                    // selectedItems holds a first answer for every drawn SELECT row. The touched
                    // flag keeps that answer from being sent.
                    holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int itemPosition,
                                                   long id) {

                            // Stores a new pair built from the chosen item, so the answer does not
                            // share the adapter's list entry.
                            KeyValueObject selection = (KeyValueObject) parent.getSelectedItem();

                            ArrayList<KeyValueObject> arrayList = new ArrayList<KeyValueObject>();
                            arrayList.add(new KeyValueObject(selection.getKey(), selection.getValue()));
                            if (selectedItems.get(position) == null) {
                                selectedItems.put(position, arrayList);
                                selectedSpinners.put(position, itemPosition);
                            } else {
                                selectedItems.delete(position);
                                selectedItems.put(position, arrayList);

                                selectedSpinners.delete(position);
                                selectedSpinners.put(position, itemPosition);
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    // Marks the spinner as touched, so its closed view switches from the prompt to
                    // the chosen value. Returning false lets the spinner handle the touch as usual
                    // and open its list.
                    holder.spinner.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            adapter.setIsSelected(true);
                            adapter.notifyDataSetChanged();
                            return false;
                        }
                    });

                    break;
                case TEXT:
                    if (convertView == null) {
                        holder = new AddPostViewHolder();
                        convertView = inflater.inflate(R.layout.add_post_3_textrow, null);
                        holder.editText = (EditText) convertView.findViewById(R.id.editText1);
                        holder.textView = (TextView) convertView.findViewById(R.id.tv_attrib_key);
                        convertView.setTag(holder);
                    } else {
                        holder = (AddPostViewHolder) convertView.getTag();
                    }

                    // A recycled field may still show another row's text, so it is reset from this
                    // row's stored value.
                    holder.editText.setText(selectedEdittext.get(position).getValue());

                    // The focus listener finds its row through the view id, so the id is reset on
                    // every bind. The holder keeps a direct reference because findViewById with
                    // the layout id would no longer match.
                    holder.editText.setId(position);
                    reclaimFocus(holder.editText, mTextLostFocusTimestamp);
                    holder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // When focus leaves, the text is written both for redisplay
                        // (selectedEdittext) and for submission (selectedItems). The time is kept
                        // for reclaimFocus.
                        if (!hasFocus) {
                            mTextLostFocusTimestamp = System.currentTimeMillis();
                            int position = v.getId();
                            EditText field = (EditText) v;
                            selectedEdittext.get(position).setValue(field.getText().toString());
                            selectedEdittext.get(position).setKey(subCats.get(position).getKeyid());

                            ArrayList<KeyValueObject> arrayList = new ArrayList<KeyValueObject>();
                            arrayList.add(new KeyValueObject(subCats.get(position).getKeyid(),
                                    field.getText().toString()));
                            selectedItems.put(position, arrayList);
                        }
                    }
                });

                break;

            case MULTI_SELECT:

                    if (convertView == null) {
                        holder = new AddPostViewHolder();
                        convertView = inflater.inflate(R.layout.add_post_3_multiselectrow, null);
                        holder.multiselect = (Button) convertView.findViewById(R.id.btn_multiselect);
                        holder.textView = (TextView) convertView.findViewById(R.id.tv_attrib_key);
                        convertView.setTag(holder);
                    } else {
                        holder = (AddPostViewHolder) convertView.getTag();
                    }
                    // Final so that the click listener below can read the row's key id later.
                    categoriesResponse1 = getItem(position);
                    final ArrayList<KeyValueObject> options = new ArrayList<KeyValueObject>();

                    String txt2 = "";
                    if (appSetting.getString("appLang", "ar").equalsIgnoreCase("ar")) {
                        txt2 = categoriesResponse1.getValues_ar();
                    } else {
                        txt2 = categoriesResponse1.getValues_en();
                    }
                    // Same label:text format as the SELECT rows, and entries without a colon are
                    // skipped the same way.
                    String[] temp2 = txt2.split(",");
                    for (int i = 0; i < temp2.length; i++) {
                        String[] newData = temp2[i].split(":");
                        if (newData.length > 1) {
                            options.add(new KeyValueObject(subCats.get(position).getKeyid(), newData[1]));
                        }
                    }

                    final Button button = holder.multiselect;
                    // Shows the stored choices joined by commas, so Red and Blue read "Red,Blue".
                    // A row with no answer is cleared only when some row already has an answer.
                    if (selectedItems.size() > 0) {
                        if (selectedItems.get(position) != null) {
                            StringBuilder sb = new StringBuilder();
                            ArrayList<KeyValueObject> selectedKeyValueData = selectedItems.get(position);
                            if (selectedKeyValueData != null) {
                                for (KeyValueObject obj : selectedKeyValueData) {
                                    sb.append(obj.getValue()).append(",");
                                }
                                if (sb.length() > 0) {
                                    sb.deleteCharAt(sb.length() - 1);
                                }
                                button.setText(sb.toString());
                            }
                        } else {
                            button.setText("");
                        }
                    }

                    // Only the multi-choice callback is used; single choices are not offered for
                    // this row.
                    final ListDialogListener dialogListener = new ListDialogListener() {

                        @Override
                        public void onListItemSelected(int identifier, String selected) {

                        }

                        @Override
                        public void onMultiChoiceSelected(int identifier, ArrayList<String> selectedValues) {
                            // The returned strings are matched against options without regard to
                            // case, and the result follows the order of options, not the order in
                            // which they were picked. For example, options Red, Blue, Green with
                            // [Green, red] returned give Red, Green and the button text
                            // "Red,Green".
                            ArrayList<KeyValueObject> list = new ArrayList<KeyValueObject>();
                            StringBuilder value = new StringBuilder();
                            for (KeyValueObject obj : options) {
                                for (int i = 0; i < selectedValues.size(); i++) {
                                    if (obj.getValue().equalsIgnoreCase(selectedValues.get(i))) {
                                        list.add(obj);
                                        value.append(obj.getValue()).append(",");
                                    }
                                }
                            }

                            if (value.length() > 0) {
                                value.deleteCharAt(value.length() - 1);
                            }

                            button.setText(value);
                            // Replaces the whole answer for this row, so clearing every choice
                            // stores an empty list, which a mandatory field reports as missing.
                            selectedItems.put(position, list);

                        }
                    };

                    // Opens the multi-choice dialog (identifier 123) with the option texts, built
                    // fresh from options on each click.
                    holder.multiselect.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            id = categoriesResponse1.getKeyid();
                            ArrayList<String> data = new ArrayList<String>();
                            for (int i = 0; i < options.size(); i++) {
                                data.add(options.get(i).getValue());
                            }
                            DialogHelper.showMultipleChoiceListDialog(getSherlockActivity().getSupportFragmentManager(), "Title", data, dialogListener, 123);
                        }
                    });

                    break;
                case METER:

                    if (convertView == null) {
                        holder = new AddPostViewHolder();
                        convertView = inflater.inflate(R.layout.add_post_3_meterrow, null);
                        holder.layout = (LinearLayout) convertView.findViewById(R.id.add_post_meter_layout);
                        holder.textView = (TextView) convertView.findViewById(R.id.tv_attrib_key);
                        holder.meter = (TextView) convertView.findViewById(R.id.tv_meter);

                        convertView.setTag(holder);
                    } else {
                        holder = (AddPostViewHolder) convertView.getTag();
                    }

                    // The range is read from the English values only, in the form label:min-max.
                    // For example, "x:100-500" gives 100 to 500, and empty values or values
                    // without a colon fall back to 100-500.
                    String txt1 = getItem(position).getValues_en();

                    // fallback range when no values are configured
                    String[] defaultRange = new String[2];
                    // Default range used when the values are empty or have no colon.
                    defaultRange[0] = "100";
                    defaultRange[1] = "500";
                    if (!TextUtils.isEmpty(txt1)) {

                        String[] tempRange = getItem(position).getValues_en().split(":");
                        if (tempRange.length > 1) {
                            defaultRange = tempRange[1].split("-");

                        }
                    }
                    // Shows the full range before any drag. For example, "x:100-500" reads "KD 100
                    // - KD 500".
                    holder.meter.setText("KD " + defaultRange[0] + " - KD " + defaultRange[1]);

                    // Utils.caseInteger turns the two range strings into the bar's bounds. A new
                    // bar is built on every bind and starts at the full range.
                    RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>(Utils.caseInteger(defaultRange[0]),
                            Utils.caseInteger(defaultRange[1]), getActivity(), R.color.main_color,
                            R.drawable.thumb_rang_bar, R.drawable.thumb_rang_bar);

                    final TextView textView = holder.meter;
                    // Updates the label while dragging and records the range in the fragment's min
                    // and max fields.
                    seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

                        @Override
                        public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                            textView.setText("KD " + minValue + " - KD " + maxValue);
                            min = minValue;
                            max = maxValue;
                        }
                    });

                    // The layout starts with one child, its label. A recycled row's old seek bar,
                    // with another attribute's range, makes way for this row's bar.
                    if (holder.layout.getChildCount() > 1) {
                        // Index 1 is the bar added by an earlier bind of this recycled row.
                        // Removing it keeps only one bar per row.
                        holder.layout.removeViewAt(1);
                    }
                    holder.layout.addView(seekBar);

                    break;
                case DECIMAL:

                    if (convertView == null) {
                        holder = new AddPostViewHolder();
                        convertView = inflater.inflate(R.layout.add_post_3_decimalrow, null);
                        holder.editText = (EditText) convertView.findViewById(R.id.editText1);
                        holder.textView = (TextView) convertView.findViewById(R.id.tv_attrib_key);
                        convertView.setTag(holder);
                    } else {
                        holder = (AddPostViewHolder) convertView.getTag();
                    }

                    // Decimal rows keep and store their text the same way as TEXT rows, but they
                    // do not record a focus timestamp or reclaim focus.
                    holder.editText.setText(selectedEdittext.get(position).getValue());

                    holder.editText.setId(position);
                    holder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                int position = v.getId();
                                EditText field = (EditText) v;
                                selectedEdittext.get(position).setValue(field.getText().toString());
                                selectedEdittext.get(position).setKey(subCats.get(position).getKeyid());

                                ArrayList<KeyValueObject> arrayList = new ArrayList<KeyValueObject>();
                                arrayList.add(new KeyValueObject(subCats.get(position).getKeyid(), field.getText()
                                        .toString()));
                                selectedItems.put(position, arrayList);
                            }
                        }
                    });

                    break;
                case NUMBER:
                    if (convertView == null) {
                        holder = new AddPostViewHolder();
                        convertView = inflater.inflate(R.layout.add_post_3_numberrow, null);
                        holder.editText = (EditText) convertView.findViewById(R.id.editText1);
                        holder.textView = (TextView) convertView.findViewById(R.id.tv_attrib_key);
                        convertView.setTag(holder);
                    } else {
                        holder = (AddPostViewHolder) convertView.getTag();
                    }

                    // Number rows follow the same steps as decimal rows, with their own layout.
                    holder.editText.setText(selectedEdittext.get(position).getValue());

                    holder.editText.setId(position);
                    holder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (!hasFocus) {
                                int position = v.getId();
                                EditText field = (EditText) v;
                                selectedEdittext.get(position).setValue(field.getText().toString());
                                selectedEdittext.get(position).setKey(subCats.get(position).getKeyid());

                                ArrayList<KeyValueObject> arrayList = new ArrayList<KeyValueObject>();
                                arrayList.add(new KeyValueObject(subCats.get(position).getKeyid(), field.getText()
                                        .toString()));
                                selectedItems.put(position, arrayList);
                            }
                        }
                    });

                    break;
                default:
                    break;
            }

            String str;
            // Every layout has tv_attrib_key, so holder.textView is set for every type handled
            // above.
            if (appSetting.getString("appLang", "ar").equalsIgnoreCase("ar")) {
                str = subCats.get(position).getKeyvalue_ar();
            } else {
                str = subCats.get(position).getKeyvalue_en();
            }

            holder.textView.setText(str);

            return convertView;
        }

        /**
         * Each type fills only the fields its layout has. For example, a SELECT holder has no
         * editText.
         */
        class AddPostViewHolder {
            TextView textView;
            Spinner spinner;
            EditText editText;
            Button multiselect;
            LinearLayout layout;
            TextView meter;
        }
    }

    /**
     * Serves one SELECT row. Until the user touches the spinner, its closed view shows the
     * select_spinner text followed by the row label, while the open list always shows the real
     * values. The position field is the list row used for the label, not a spinner item index.
     */
    class SpinnerAdapter extends BaseAdapter {
        private ArrayList<KeyValueObject> data;
        private boolean isSelected = false;
        private String defalutText;
        private int position;
        private AppSetting mAppSetting = AppSetting.getInstance();

        /**
         * The prompt text is read once here, which needs the fragment to be attached.
         */
        public SpinnerAdapter(ArrayList<KeyValueObject> data, int pos) {
            this.data = data;
            defalutText = getString(R.string.select_spinner);
            this.position = pos;
        }

        /**
         * Notifying makes the spinner redraw its closed view with the chosen value instead of the
         * prompt.
         */
        public void setIsSelected(boolean value) {
            isSelected = value;
            notifyDataSetChanged();
        }

        public boolean getSelected() {
            return this.isSelected;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public KeyValueObject getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * The position parameter is the spinner item, while this.position is the list row whose
         * label builds the prompt.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            SpinnerViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.spinner_row, parent, false);
                holder = new SpinnerViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_spinner_row);
                convertView.setTag(holder);
            } else {
                holder = (SpinnerViewHolder) convertView.getTag();
            }
            if (!isSelected) {
                String str;
                if (mAppSetting.getString("appLang", "ar").equalsIgnoreCase("ar")) {
                    str = subCats.get(this.position).getKeyvalue_ar();
                } else {
                    str = subCats.get(this.position).getKeyvalue_en();
                }

                holder.textView.setText(defalutText + " " + str);

            } else {
                holder.textView.setText(data.get(position).getValue());
            }
            return convertView;
        }

        /**
         * The open list ignores the touched flag and always shows the item text.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            SpinnerViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.spinner_row, parent, false);
                holder = new SpinnerViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_spinner_row);
                convertView.setTag(holder);
            } else {
                holder = (SpinnerViewHolder) convertView.getTag();
            }
            holder.textView.setText(data.get(position).getValue());
            return convertView;
        }

        class SpinnerViewHolder {
            TextView textView;
        }
    }

    /**
     * A row on screen is returned as its child view. For example, with first visible position 3
     * and 5 children, positions 3 to 7 are on screen, and position 5 is child 2. Other positions
     * are built through the adapter's getView.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, listView.getChildAt(pos), listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Passes the pairs isSubCategory = "1" and category_id to the database helper. The result must
     * be an ArrayList for this cast to succeed, and its order is the order of the rows in the
     * list.
     */
    private void getSubCategories(int category_id) {
        DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(getActivity());
        subCats = (ArrayList<CategoriesResponse>) dataBaseHelper.getChildForGroup("isSubCategory", "1", "category_id", category_id);
        LogUtil.debug("subCategory count : " + subCats.size());
    }

    /**
     * Clears the stored media resources so a later post starts empty, then closes the activity.
     * The transition set right after finish() is applied to that closing animation.
     */
    @Override
    public void onPositiveButtonClick(int identifier) {
        AppSetting appSetting = AppSetting.getInstance();
        appSetting.clearResource();
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    /**
     * Leaving the success dialog another way keeps the user on this screen.
     */
    @Override
    public void onNegativeButtonClick(int identifier) {

    }
}
