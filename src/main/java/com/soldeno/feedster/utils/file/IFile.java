/*
 * Declares a callback that receives a file's content as a String.
 */
package com.soldeno.feedster.utils.file;

public interface IFile {
    void fileRead(String fileContent);
}
