// Stand-in for Google Maps' UiSettings (see MapView): the stand-in map shows no buttons.
package com.google.android.gms.maps;

public class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
