package com.yy.hiidostatis.api;

import com.yy.hiidostatis.inner.util.log.BaseLogger;

/**
 * 作用：打印内部运行时状态的日志<br>
 */

public class StatisLogger extends BaseLogger implements StatisLoggerContract {

}
