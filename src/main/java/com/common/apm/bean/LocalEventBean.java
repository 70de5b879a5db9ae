/*
 * Represents an APM event whose details are appended to a per-event log file as tagged text
 * blocks. Each constructor fixes the event id, either as a fresh UUID or as the id parsed back out
 * of an existing crash file name. writeRecord opens the file on its first call, reusing
 * crashFilePath when it is set or creating a new file named from the id and event type, and then
 * appends to the end. fieldsToJson adds the id and business type before the parent serializer
 * runs.
 */
package com.common.apm.bean;

import android.content.Context;
import android.text.TextUtils;

import event.EventType;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

import org.json.JSONObject;

public final class LocalEventBean extends EventBean {

    /**
     * Serves as the upload message_id and as the prefix of the log file name, which keeps an
     * uploaded event tied to its file.
     */
    public final String eventId;
    public String crashFilePath;
    /**
     * Null until the first writeRecord call, which opens it and keeps it open for later appends.
     */
    public RandomAccessFile recordFile;

    public LocalEventBean(EventType eventType) {
        eventName = "apm_event";
        this.eventId = UUID.randomUUID().toString();
        this.eventType = eventType;
    }

    /**
     * Rebuilds an event from a file that writeRecord wrote earlier, so the id and path match the
     * old record; an empty or null name falls back to a new UUID.
     */
    public LocalEventBean(EventType eventType, String crashFileName) {
        eventName = "apm_event";
        if (!TextUtils.isEmpty(crashFileName)) {
            String time = crashFileName
                    .substring(crashFileName.lastIndexOf(File.separator));
            // Example: for ".../123_crash.log", the part from the last separator is
            // "/123_crash.log", its first underscore is at index 4, and substring(1, 4) gives the
            // id "123".
            this.eventId = time.substring(1, time.indexOf("_"));
            this.crashFilePath = crashFileName;
        } else {
            this.eventId = UUID.randomUUID().toString();
        }
        this.eventType = eventType;
    }


    public final void writeRecord(Context context, String k, String v) {
        if (recordFile == null) { //首次写数据时根据是否已有崩溃文件来建立文件，同时创建RandomAccessFile
            File crashFile;
            if (TextUtils.isEmpty(crashFilePath)) {
                // The name follows the pattern <eventId>_<type name>.log, the same form the second
                // constructor parses back into an id.
                String crashFileName = eventId + "_" + eventType.name;
                crashFileName += ".log";
                String crashFileDir = context.getFilesDir() + File.separator
                        + "";
                File file = new File(crashFileDir);
                if (!file.exists()) { //创建文件夹
                    file.mkdir();
                }
                crashFile = new File(file, crashFileName);
                // An old file with the same name is removed so the new record starts empty.
                if (crashFile.exists()) {
                    crashFile.delete();
                }
                try {
                    crashFile.createNewFile();
                } catch (IOException e) {
                    // If creation fails the path stays unset and no RandomAccessFile is opened.
                    crashFile = null;
                }
                if (crashFile != null) {
                    crashFilePath = crashFile.getAbsolutePath();
                }
            } else {
                crashFile = new File(crashFilePath);
            }
            if (crashFile != null) {
                try {
                    recordFile = new RandomAccessFile(
                            crashFile, "rw"); //崩溃日志RandomAccessFile
                    // Seeking to the current length turns every later write into an append, so
                    // earlier records in a reused crash file are kept.
                    recordFile.seek(recordFile.length());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Example: k="stack" and v="x" write "<stack>\nx</stack>\n\n"; an empty or null v writes
        // the two tags with nothing between them.
        String startTag = "<" + k + ">\n";
        String endTag = "</" + k + ">\n\n";

        try {
            recordFile.write(startTag.getBytes("UTF-8"));
            if (!TextUtils.isEmpty(v)) {
                recordFile.write(v.getBytes("UTF-8"));
            }
            recordFile.write(endTag.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject fieldsToJson() {
        // Both keys are put into uploadFields on every call, overwriting earlier values, before
        // the parent converts the fields to JSON.
        uploadFields.put("message_id", eventId);
        uploadFields.put("business_type", eventType.businessType);
        return super.fieldsToJson();
    }

    @Override
    public String getCrashFilePath() {
        return crashFilePath;
    }

    @Override
    public String getEventId() {
        return eventId;
    }
}
