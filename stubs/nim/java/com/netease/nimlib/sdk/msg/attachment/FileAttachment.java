/* Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk), which needs NetEase's cloud: only the members the plug-in calls. */
package com.netease.nimlib.sdk.msg.attachment;

import com.netease.nimlib.sdk.NimServer;

import java.io.File;
import java.util.UUID;

/** A file sent with a message: its local path, and its url once it is on the server. */
public class FileAttachment implements MsgAttachment, Cloneable {
    public String path;
    public String url;
    public long size;
    /** Names the files that this attachment downloads into the SDK's storage. */
    public String key = UUID.randomUUID().toString();

    protected FileAttachment(File file) {
        path = file.getPath();
        size = file.length();
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    /** Where the thumbnail is kept once saved or downloaded. */
    public String getThumbPathForSave() {
        return NimServer.get().storage("thumb", key).getPath();
    }

    public String getThumbPath() {
        String thumbPath = getThumbPathForSave();
        return new File(thumbPath).exists() ? thumbPath : null;
    }

    /** The receiver's copy: the same file on the server, not yet downloaded. */
    public FileAttachment copy() {
        try {
            FileAttachment copy = (FileAttachment) clone();
            copy.path = null;
            copy.key = UUID.randomUUID().toString();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toJson(boolean send) {
        return url;
    }
}
