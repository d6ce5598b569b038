package com.ai.piccut.util.push;

//push相关
public class PushAnchor {
}
