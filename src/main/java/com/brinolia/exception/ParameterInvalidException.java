/*
 * Unchecked; the tests expect it when a token call has no cache.
 */
package com.brinolia.exception;

/**
 * 参数无效异常
 */
public class ParameterInvalidException extends RuntimeException {

    public ParameterInvalidException(String message) {
        super(message);
    }
}
