/*
 * A SAX handler that builds the province list while the document is parsed: each province start
 * adds a ProvinceInfo and makes it current, each city start inside it adds a CityInfo to that
 * province, and the province end clears it. getProvinceList returns the live list, so it is
 * complete only after parsing ends.
 */
package com.zenvidor.hongyan.android.function.mine.parser;

import com.zenvidor.hongyan.android.function.mine.bean.CityInfo;
import com.zenvidor.hongyan.android.function.mine.bean.ProvinceInfo;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the area list: province elements with a name attribute, each holding city elements with a
 * name attribute.
 */
public class ProvinceXmlHandler extends DefaultHandler {
    private final List<ProvinceInfo> provinceList = new ArrayList<>();
    private ProvinceInfo currentProvince;

    public List<ProvinceInfo> getProvinceList() {
        return provinceList;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // localName is empty when the parser is not namespace-aware, so qName is used then.
        String name = localName.length() > 0 ? localName : qName;
        if ("province".equals(name)) {
            currentProvince = new ProvinceInfo(attributes.getValue("name"));
            provinceList.add(currentProvince);
        } else if ("city".equals(name) && currentProvince != null) {
            // Reached only while a province is open; a city outside any province is dropped.
            currentProvince.getCityList().add(new CityInfo(attributes.getValue("name")));
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = localName.length() > 0 ? localName : qName;
        if ("province".equals(name)) {
            currentProvince = null;
        }
    }
}
