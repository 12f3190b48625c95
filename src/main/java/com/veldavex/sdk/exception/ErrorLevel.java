package com.veldavex.sdk.exception;

public enum ErrorLevel {
    ERROR
}
