/*
 * Checks that saveCategories updates a row when (category_id, keyid) repeats and adds a separate
 * row when keyid differs, and that updateCategory changes only the matching row.
 */
package com.lanrinix.taswak.util;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lanrinix.taswak.bean.CategoriesResponse;

/** DataBaseHelper's category upsert on (category_id, keyid), in the order SplashActivity stores them. */
@RunWith(RobolectricTestRunner.class)
public class CategoryStoreTest {

	private static CategoriesResponse category(int id, int parent, int keyid, String key) {
		CategoriesResponse c = new CategoriesResponse();
		c.setCategory_id(id);
		c.setParent_category_id(parent);
		c.setKeyid(keyid);
		c.setKeyvalue_en(key);
		return c;
	}

	@Test
	public void sameCategoryAndKeyIsUpdatedOtherKeysStaySeparate() {
		DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
		db.saveCategories(category(1, 0, 0, ""));
		CategoriesResponse brand = category(11, 1, 101, "Brand");
		db.saveCategories(brand);
		db.saveCategories(category(11, 1, 102, "Year"));
		brand.setIsSubCategory(1);
		// Only row (11, 101) gets isSubCategory 1; the checks below show that row (11, 102) and
		// category 1 keep 0.
		db.updateCategory(brand);
		// a later download sends the row again, renamed
		db.saveCategories(category(11, 1, 101, "Make"));

		// Three rows, (1, 0), (11, 101) and (11, 102): saving (11, 101) a second time replaced the
		// row and added none.
		assertEquals(3, db.getAllCategories().size());
		List<CategoriesResponse> rows = db.getCategoriesWhere("category_id", "11");
		assertEquals(2, rows.size());
		// The query's row order is not assumed, so each row is picked by its keyid.
		CategoriesResponse make = rows.get(0).getKeyid() == 101 ? rows.get(0) : rows.get(1);
		CategoriesResponse year = rows.get(0).getKeyid() == 102 ? rows.get(0) : rows.get(1);
		assertEquals("Make", make.getKeyvalue_en());
		assertEquals("Year", year.getKeyvalue_en());
		assertEquals(0, year.getIsSubCategory());
		assertEquals(0, db.getCategoriesWhere("category_id", "1").get(0).getIsSubCategory());
	}
}
