package com.common.apm.interfaces;

import com.common.apm.bean.EventBean;

/**
 * APM 事件的上报出口
 */
public interface EventDataReportInterface {

    /** 上报事件字段；sync 为 true 时在当前线程内完成（崩溃时进程随后退出） */
    void eventDataReport(EventBean eventBean, boolean sync);

    /** 上报事件的记录文件；返回 true 表示已交出，调用方随后删除文件 */
    boolean eventLogReport(String filePath, String eventId);
}
