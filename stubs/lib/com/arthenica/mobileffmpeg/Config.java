package com.arthenica.mobileffmpeg;

/**
 * Stand-in for mobile-ffmpeg's Config: the return code that FFmpeg.execute gives on success.
 */
public class Config {

    public static final int RETURN_CODE_SUCCESS = 0;
}
