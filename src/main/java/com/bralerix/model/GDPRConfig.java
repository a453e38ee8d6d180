package com.bralerix.model;

/**
 * The server's GDPR settings: the anonymous-mode policy (0, 1 or 2) and how many minutes to wait
 * before asking again.
 */
public class GDPRConfig {
    public int anonymousMode;
    public long requestInterval;
}
