// Stand-in for Google UMP's FormError (User Messaging Platform, not served). The stand-in never fails, so none is made.
package com.google.android.ump;

public class FormError {
}
