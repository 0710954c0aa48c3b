package com.selnebex.bettercaptcha.enums;

/**
 * Names of the captcha kinds, as the Type of each section in captcha.yml gives them.
 */
public enum CaptchaType {
    UNIQUE,RANDOM,STATIC,BETTER_HEADS
}
