/*
 * Holds the message permission name as a string constant.
 */
package cn.evberel.teacher;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "cn.evberel.commlib.permission.C2D_MESSAGE";
  }
}
