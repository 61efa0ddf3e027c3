package com.renlarex.jdk.util;

import android.graphics.Point;
import android.graphics.Rect;

public class CMath
{
  /**
   * 대상 사각형 dst 가 주어진 사각형 bound 의 영역 안에 들도록 조정한다.
   */
  public static void ClipRect(Rect dst, Rect bound)
  {
    // Rect.intersect already trims dst to the overlap when it returns true.
    if( !dst.intersect(bound) )
    {
      // no intersection
      // dst 를 bound 영역에 모두 포함되도록 조정한다.
      dst.set(bound);
    }
    else
    {
      // dst 를 bound 의 안쪽만 채우도록 좌우를 조정한다.
      dst.left = (dst.left > bound.left) ? dst.left : bound.left; 
      // Redundant after a successful intersect; it keeps dst within bound if the branch is reused.
      dst.top = (dst.top > bound.top) ? dst.top : bound.top;
      dst.right = (dst.right < bound.right) ? dst.right : bound.right;
      dst.bottom = (dst.bottom < bound.bottom) ? dst.bottom : bound.bottom;
    }
  }
  
  public static void ClipPoint(Point dst, Rect bound)
  {
    // A Rect's right and bottom are exclusive, so the last column and row are right - 1 and
    // bottom - 1.
    dst.x = Clip(bound.left, bound.right - 1, dst.x);
    dst.y = Clip(bound.top, bound.bottom - 1, dst.y);
  }
  
  /**
   * value를 min~ max 사이로 제한한다.
   */
  public static int Clip(int min, int max, int value)
  {
    if (value < min)
      value = min;
    if (value > max)
      value = max;
      
    return value;
  }
  
  public static float Clip(float min, float max, float value)
  {
    if (value < min)
      value = min;
    if (value > max)
      value = max;
      
  return value;
  }
  
  // bit flags를 관리하기 위한 조작 함수들
  public static boolean IsSetBits(int data, int bit) { return (data & bit) != 0; }
  public static int ClearBits(int data, int bit) { return data & ~bit; }
  /**
   * data is passed by value, so the caller's int never changes; like ClearBits, it returns the
   * new flags.
   */
  public static int SetBits(int data, int bit) { return data | bit; }
  
  /**
   * 3시방향을 0도로 두고 시계방향으로 0~ 360도 로 구한다.
   */
  public static double GetAngle(Point start, Point end)
  {
    int dx = start.x - end.x;
    int dy = start.y - end.y;
    // Screen y grows downward, so measuring the angle this way makes it run clockwise.
    double rad = Math.atan2(dy, dx);
    // atan2 gives minus pi to pi; adding 180 shifts it to 0 to 360, e.g. end directly right of
    // start gives 0.
    double angle = (rad * 180.0 / Math.PI) + 180;
    return angle;
  }
  public static double GetDistance(Point R1, Point R2)
  {
    int dx = R2.x - R1.x;
    int dy = R2.y - R1.y;
    // Euclidean distance, e.g. a 3 by 4 offset gives 5.0.
    double distance = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
    return distance;
  }
  
  
}
