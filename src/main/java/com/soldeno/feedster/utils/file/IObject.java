/*
 * Declares a callback that receives read content as an untyped Object.
 */
package com.soldeno.feedster.utils.file;

public interface IObject {
    void objectRead(Object fileContent);
}
