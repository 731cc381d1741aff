/*
 * Declares a class whose only member is a tag holding its simple name.
 */
package com.dalvevan.template.push;

public class FirebasePushService {
    private String TAG = FirebasePushService.class.getSimpleName();
}
