/**
 * code22 floors of 11x11 tile bytes, indexed by floor, row, column.
 */
public final class MapData 
{
  public static byte[][][] floors;
  
  static 
  {
    floors = new byte[Constants.code22][11][11];
  }

}
