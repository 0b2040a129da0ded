/*
 * Checks with Robolectric that the app's resource table works. A layout inflates with a view found
 * by its generated id, and a string id from the com.quarorix.in R class maps back to its entry
 * name and type.
 */
package com.evvotec.zeroandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource step: the app's layouts inflate from the generated table, and the print shop's hand-written ids hold. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void appLayoutInflatesWithGeneratedIds() {
        Context context = RuntimeEnvironment.getApplication();
        View page = LayoutInflater.from(context).inflate(R.layout.item_welcome, null);
        assertNotNull(page.findViewById(R.id.v_start));
    }

    @Test
    public void printShopIdsNameTheirResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // The id is read from the other package's R class, so the assertions below hold only if
        // that class and the app's table agree.
        int id = com.quarorix.in.R.string.lofterin_address_district_hint;
        assertEquals("lofterin_address_district_hint", res.getResourceEntryName(id));
        assertEquals("string", res.getResourceTypeName(id));
    }
}
