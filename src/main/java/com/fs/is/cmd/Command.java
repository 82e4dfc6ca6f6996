/*
 * Carries one service call as a serializable set of fields. The configuration name, target and
 * verb decide where it is routed. Request and response hold the payloads, and exception carries a
 * failure back to the caller. ServiceClient reads config, target and verb to route the command,
 * and each protocol returns a Command whose exception, if set, gets rethrown.
 */
package com.fs.is.cmd;

import java.io.Serializable;

public final class Command implements Serializable, Cloneable {
    private Serializable config = null;
    private Serializable target = null;
    private Serializable originator = null;
    private String verb = "";
    private Serializable request;
    private Serializable response;
    private Serializable securityToken = null;
    private Serializable exception = null;

    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
            ((Command) o).setResponse(null);
        } catch (CloneNotSupportedException ex) {
            System.out.println("Can't clone Command object");
        }
        return o;
    }

    /**
     * Restores each field to its initial value, including the empty verb rather than null, so the
     * instance can be reused for a new call.
     */
    public void reset() {
        config = null;
        target = null;
        originator = null;
        verb = "";
        request = null;
        response = null;
        securityToken = null;
        exception = null;
    }

    public void setConfig(Serializable config) {
        this.config = config;
    }

    public void setTarget(Serializable target) {
        this.target = target;
    }

    public void setOriginator(Serializable originator) {
        this.originator = originator;
    }

    public void setVerb(String verb) {
        this.verb = verb;
    }

    public void setRequest(Serializable request) {
        this.request = request;
    }

    public void setResponse(Serializable response) {
        this.response = response;
    }

    public void setSecurityToken(Serializable securToken) {
        this.securityToken = securToken;
    }

    public void setException(Serializable ex) {
        exception = ex;
    }

    public Serializable getConfig() {
        return config;
    }

    public Serializable getOriginator() {
        return originator;
    }

    public String getVerb() {
        return verb;
    }

    public Serializable getRequest() {
        return request;
    }

    public Serializable getResponse() {
        return response;
    }

    public Serializable getSecurityToken() {
        return securityToken;
    }

    public Serializable getException() {
        return exception;
    }

    public Serializable getTarget() {
        return target;
    }
}
