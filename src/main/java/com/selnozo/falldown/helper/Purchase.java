package com.selnozo.falldown.helper;

public class Purchase {
}
