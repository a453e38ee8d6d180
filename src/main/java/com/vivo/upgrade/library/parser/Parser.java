package com.vivo.upgrade.library.parser;

/**
 * Turns a server answer into the SDK's data.
 */
public interface Parser {
    Object parse(String content);
}
