/*
 * Empty class with no fields, methods or behavior.
 */
package com.soldeno.feedster;

public class  DataBindingInfo{
}
