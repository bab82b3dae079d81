// Stands in for the host server's framework: a file with a few helpers.
package com.me.devicemanagement.framework.utility.file;

import com.me.devicemanagement.framework.utility.properties.Propertiex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileX extends File {

    public FileX(String path) {
        super(path);
    }

    public FileX(File file) {
        super(file.getPath());
    }

    public FileX requiresExist() throws IOException {
        if (!exists()) {
            throw new FileNotFoundException("File does not exist : " + getAbsolutePath());
        }
        return this;
    }

    public Propertiex readAsProperties() throws IOException {
        Propertiex properties = new Propertiex();
        try (InputStream in = new FileInputStream(this)) {
            properties.load(in);
        }
        return properties;
    }
}
