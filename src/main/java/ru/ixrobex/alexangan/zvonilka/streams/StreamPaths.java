/*
 * Holds fixed service path strings, most of them nested under the conversation path; REMOVE_MEMBER
 * is a format pattern rather than a ready path.
 */
package ru.ixrobex.alexangan.zvonilka.streams;

public class StreamPaths {

    public static final String AUTH = "/";
    public static final String CONVERSATION = "/conversation";
    public static final String CONVERSATION_WRITE = "/conversation/write/";
    public static final String CONVERSATION_READ = "/conversation/read/";
    public static final String CONVERSATION_MEMBER = "/conversation/member";
    public static final String CONVERSATION_INVITE = "/conversation/member/invite/";
    /**
     * Two integers are filled in with String.format, so 5 and 7 give
     * /conversation/member/remove/5/7.
     */
    public static final String REMOVE_MEMBER = "/conversation/member/remove/%d/%d";
    public static final String CONVERSATION_JOIN = "/conversation/member/join/";

}
