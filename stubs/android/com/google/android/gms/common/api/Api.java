// Stand-in for Google Play services' com.google.android.gms.common.api.Api (a token naming an API).
package com.google.android.gms.common.api;

public final class Api {
}
