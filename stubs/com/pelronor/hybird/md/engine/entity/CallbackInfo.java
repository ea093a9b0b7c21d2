/*
 * Stand-in for the hybrid engine (the app that loads the bridge modules, not here): the reply a
 * module hands to the page.
 */
package com.pelronor.hybird.md.engine.entity;

public class CallbackInfo {
    public String callbackId;
    public String data;
    public String error;
}
