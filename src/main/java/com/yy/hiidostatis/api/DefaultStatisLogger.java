package com.yy.hiidostatis.api;

import com.yy.hiidostatis.defs.StatisDefBase;

/**
 * 作用：	默认无实现日志输出接口<br>
 */
public class DefaultStatisLogger extends StatisDefBase {
}
