/*
 * Holds this package's custom permission names as string constants, grouped in a nested permission
 * class for lookup by code.
 */
package jp.co.solnevan.mtl.cameranalbum.android;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="jp.co.solnevan.mtl.cameranalbum.android.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="jp.co.solnevan.mtl.cameranalbum.android.permission.MAPS_RECEIVE";
  }
}
