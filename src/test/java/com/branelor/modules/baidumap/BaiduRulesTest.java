/*
 * Checks small rules the map module relies on. They cover how a 0 to 100 zoom setting becomes a
 * map zoom level, how address parts are joined, the MD5 text form, how streams are read into
 * strings, and the nearest-first order of locations. Each test calls the rule directly, and the
 * private zoom parser is reached by reflection on a fragment that is never attached.
 */
package com.branelor.modules.baidumap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;


import com.baidu.location.Address;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.branelor.modules.baidumap.BaiduUtil.AddressFormatter;
import com.branelor.modules.baidumap.util.StreamUtil;
import com.branelor.modules.baidumap.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaiduRulesTest {

    @Test
    public void zoomMapsZeroToHundredOntoZeroToTwenty() throws Exception {
        Method parseZoom = BaiduMapFragment.class.getDeclaredMethod("parseZoom", String.class);
        parseZoom.setAccessible(true);
        BaiduMapFragment fragment = new BaiduMapFragment();
        // 67 × 0.2 = 13.4 is expected as 13 and 73 × 0.2 = 14.6 as 15, so results round to the
        // nearest level; the int literal boxes to match the Integer that invoke returns.
        assertEquals(13, parseZoom.invoke(fragment, "67"));
        assertEquals(15, parseZoom.invoke(fragment, "73"));
        // Input out of range is clamped to 0 below and to 20 above.
        assertEquals(0, parseZoom.invoke(fragment, "-5"));
        assertEquals(20, parseZoom.invoke(fragment, "250"));
        // The cast passes one null argument rather than a null varargs array, and null gives the
        // default level 14.
        assertEquals(14, parseZoom.invoke(fragment, (Object) null));
    }

    @Test
    public void addressesJoinTheirNonBlankParts() {
        assertEquals("Beijing, Chang'an Avenue",
                AddressFormatter.formatAddress(new Address(null, null, "Beijing", " ", "Chang'an Avenue", "", null)));
        ReverseGeoCodeResult.AddressComponent component = new ReverseGeoCodeResult.AddressComponent();
        component.province = "A";
        component.city = "B";
        component.district = " ";
        // Component parts are joined with a bare comma, unlike the address form above, and the
        // blank district is dropped.
        assertEquals("A,B", AddressFormatter.formatAddressComponent(component));
    }

    @Test
    public void md5GivesTheLowercaseHexDigest() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", StringUtil.md5(""));
        // Both expected digests are 32 lowercase hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtil.md5("abc"));
    }

    @Test
    public void streamsAreReadWithoutTheirByteOrderMark() throws IOException {
        byte[] bom = "\uFEFF{\"items\":[]}".getBytes(StandardCharsets.UTF_8);
        // The UTF-8 byte order mark decodes to a leading U+FEFF, which must not reach the result.
        assertEquals("{\"items\":[]}", StreamUtil.readString(new ByteArrayInputStream(bom)));
        try {
            // A null stream is rejected with IllegalArgumentException rather than read as empty.
            StreamUtil.readString(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void locationsSortNearestFirst() {
        LocationModel far = new LocationModel();
        far.distance = 3.0;
        LocationModel near = new LocationModel();
        near.distance = 2.5;

        List<LocationModel> models = new ArrayList<>(Arrays.asList(far, near));
        // Sorting uses the models' natural order, which puts the smaller distance, 2.5, before
        // 3.0.
        Collections.sort(models);
        assertEquals(Arrays.asList(near, far), models);
    }
}
