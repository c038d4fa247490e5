package com.branelor.modules.baidumap.BaiduUtil;

import com.baidu.location.Address;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.branelor.modules.baidumap.util.StringUtil;

//地址解析器
public class AddressFormatter {
    //Format the address of a Baidu location result
    public static String formatAddress(Address address) {
        String result = "";
        // Only the first field uses the null-or-empty test. When it is missing, the separator
        // before the next part is dropped, e.g. no country and city "X" gives "X".
        if (!StringUtil.isNullOrEmpty(address.country)) {
            result = address.country;
        }

        if (!StringUtil.isBlank(address.city)) {
            result += ", " + address.city;
        }

        if (!StringUtil.isBlank(address.district)) {
            result += ", " + address.district;
        }

        if (!StringUtil.isBlank(address.street)) {
            result += ", " + address.street;
        }

        if (!StringUtil.isBlank(address.streetNumber)) {
            result += ", " + address.streetNumber;
        }

        return result.startsWith(", ") ? result.substring(2) : result;
    }

    //Format the reverse geocoding address of Baidu map
    public static String formatAddressComponent(ReverseGeoCodeResult.AddressComponent address) {
        // Joined with "," and no space, unlike formatAddress. Province "A", city "B" and blank
        // district give "A,B"; no province and city "B" give "B".
        String result ="";
        if (!StringUtil.isNullOrEmpty(address.province)) {
            result = address.province;
        }

        if (!StringUtil.isBlank(address.city) ) {
            result += "," + address.city;
        }

        if (!StringUtil.isBlank(address.district)) {
            result += "," + address.district;
        }

        if (!StringUtil.isBlank(address.street)) {
            result += "," + address.street;
        }

        if (!StringUtil.isBlank(address.streetNumber)) {
            result += "," + address.streetNumber;
        }

        return result.startsWith(",") ? result.substring(1) : result;
    }
}
