package org.cocos2dx.lib;

public class Cocos2dxRenderer {
}
