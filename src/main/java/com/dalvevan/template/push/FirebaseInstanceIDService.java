/*
 * Declares an empty class in the push package, with no members.
 */
package com.dalvevan.template.push;

public class FirebaseInstanceIDService {
}
