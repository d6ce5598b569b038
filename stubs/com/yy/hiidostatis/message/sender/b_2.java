package com.yy.hiidostatis.message.sender;

import app.message.DefaultSender;

/**
 * Stand-in for the statistics SDK's default sender under its shipped (hidden) name.
 */
public class b_2 implements DefaultSender {
}
