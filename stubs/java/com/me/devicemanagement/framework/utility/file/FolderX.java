// Stands in for the host server's framework: a folder with a few helpers.
package com.me.devicemanagement.framework.utility.file;

import java.io.File;

public class FolderX extends File {

    public FolderX(String path) {
        super(path);
    }

    /**
     * The folder named by the System property server.home.
     */
    public static FolderX SERVER_HOME() {
        String home = System.getProperty("server.home");
        if (home == null) {
            throw new IllegalStateException("System property server.home is not set");
        }
        return new FolderX(home);
    }

    public FolderX cd(String name) {
        return new FolderX(new File(this, name).getPath());
    }

    public FileX file(String name) {
        return new FileX(new File(this, name));
    }
}
