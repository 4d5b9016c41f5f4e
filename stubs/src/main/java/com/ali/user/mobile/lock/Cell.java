// Stand-in for the login SDK's gesture lock cell (com.ali.user.mobile.lock): a plain holder of
// one grid cell's number, state (0 normal, 1 selected, 2 error), grid place and pixel centre.
package com.ali.user.mobile.lock;

public class Cell {
    public int number;
    public int type;
    public int row;
    public int col;
    public int xPos;
    public int yPos;
}
