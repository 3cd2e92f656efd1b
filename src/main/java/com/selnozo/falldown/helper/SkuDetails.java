package com.selnozo.falldown.helper;

public class SkuDetails {
    public String getTitle() { return null; }
    public String getDescription() { return null; }
    public String getPrice() { return null; }
}
