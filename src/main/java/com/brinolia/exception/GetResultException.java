/*
 * Unchecked; the tests expect it when a reply reports failure.
 */
package com.brinolia.exception;

/**
 * 接口返回结果异常
 */
public class GetResultException extends RuntimeException {

    public GetResultException(String message) {
        super(message);
    }
}
