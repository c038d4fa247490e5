package com.branelor;

import java.util.Map;

/**
 * One page of app.xml: its id, type and every attribute of its element.
 */
public class PageInfo {

    private final Map<String, Object> attributes;

    public PageInfo(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public String getId() {
        return (String) attributes.get("id");
    }

    public String getType() {
        return (String) attributes.get("type");
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
