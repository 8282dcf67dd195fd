// Stand-in for LibVLC's Media: it keeps the location and the options it is given and decodes nothing.
package org.videolan.libvlc;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Media {
    /** The kinds of file that MediaPlayer.addSlave takes. */
    public static class Slave {
        public static class Type {
            public static final int Subtitle = 0;
        }
    }

    final Uri uri;
    final List<String> options = new ArrayList<>();

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public Media(LibVLC libVLC, String path) {
        this.uri = Uri.fromFile(new File(path));
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    public void addOption(String option) {
        options.add(option);
    }

    /** The player that was given this media keeps its own reference. */
    public void release() {
    }

    /** The local file this media names, or null for a network location. */
    File localFile() {
        String scheme = uri.getScheme();
        return scheme == null || scheme.equals("file") ? new File(uri.getPath()) : null;
    }

    /** The values of every option ":name=value", split at VLC's '#' list separator. */
    List<String> optionValues(String name) {
        List<String> values = new ArrayList<>();
        for (String option : options) {
            if (option.startsWith(":" + name + "=")) {
                for (String value : option.substring(name.length() + 2).split("#")) {
                    if (!value.isEmpty())
                        values.add(value);
                }
            }
        }
        return values;
    }
}
