package com.selnozo.falldown.helper;

public class IabResult {
    public boolean isSuccess() { return false; }
    public boolean isFailure() { return true; }
}
