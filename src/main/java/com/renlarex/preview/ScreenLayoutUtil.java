package com.renlarex.preview;

import android.graphics.Rect;
import android.graphics.RectF;

public class ScreenLayoutUtil {

	public enum ScreenLayout {
		Ratio_1to1, Ratio_4to3
	}

	/**
	 * ScreenLayout enum 타입으로부터 ratio 값을 반환한다.
	 * 
	 * GLSurfaceView 사용시 많이 필요하다.
	 * 
	 * @param layoutType
	 * @return
	 */
	public static float getRatio(ScreenLayout layoutType) {

		float ratio = 1.0f;

		if (layoutType == ScreenLayout.Ratio_4to3) {
			ratio = 4.0f / 3;
		}

		return ratio;
	}

	/**
	 * 주어진 Rectangle 정보와 width, height비율을 주면 Rect를 반환한다.
	 * 
	 * @param rWidth
	 * @param rHeight
	 * @param ratio
	 * @return
	 */
	public static RectF getRectfByRatio(int rWidth, int rHeight, float ratio) {
		RectF result = null;
		if (rWidth > rHeight) {
			float resizeWidth = rHeight * ratio;
			float floatResult = (rWidth - resizeWidth) / 2.0f;
			result = new RectF(floatResult, 0,
					floatResult + resizeWidth, rHeight);

		} else {
			float resizeHeight = rWidth * ratio;
			float floatResult = (rHeight - resizeHeight) / 2.0f;
			result = new RectF(0, floatResult, rWidth, floatResult
					+ resizeHeight);
		}

		return result;
	}

	public static Rect getRectByRatio(int rWidth, int rHeight, float ratio) {
		Rect result = null;
		if (rWidth > rHeight) {
			int resizeWidth = (int) (rHeight * ratio);
			// Integer halving floors the offset, so an odd leftover leaves one extra pixel on the
			// far side.
			int intResult = (rWidth - resizeWidth) / 2;
			result = new Rect(intResult, 0, intResult + resizeWidth, rHeight);

		} else {
			int resizeHeight = (int) (rWidth * ratio);
			int intResult = (rHeight - resizeHeight) / 2;
			result = new Rect(0, intResult, rWidth, intResult + resizeHeight);
		}

		return result;
	}

	/**
	 * 사각형의 왼쪽 위 꼭지점과 사각형의 너비값을 증가시킨다. 반대로 오른쪽 아래 꼭지점의 값은 감소시킨다.
	 * 
	 * @param rect
	 * @param widthMargin
	 * @param heightMargin
	 * @return
	 */
	public static Rect narrowRect(Rect rect, int widthMargin, int heightMargin) {
		if (widthMargin > 0) {

			rect.left += widthMargin;
			rect.right -= widthMargin;

		}

		if (heightMargin > 0) {

			rect.top += heightMargin;
			rect.bottom -= heightMargin;

		}

		return rect;
	}

	public static RectF narrowRect(RectF rect, int widthMargin, int heightMargin) {
		if (widthMargin > 0) {

			rect.left += widthMargin;
			rect.right -= widthMargin;

		}

		if (heightMargin > 0) {

			rect.top += heightMargin;
			rect.bottom -= heightMargin;

		}

		return rect;
	}

	/**
	 * 직사각형을 row, col 값으로 분할해서 각각 Rect형태로 반환하는 함수
	 * 
	 * @param parent
	 * @param row
	 * @param col
	 * @return
	 */
	public static Rect[] makeDivisionRect(Rect parent, int row, int col,
			boolean isNotHorizantal) {

		Rect[] result = new Rect[row * col];
		int cellWidth = parent.width() / col;
		int cellHeight = parent.height() / row;

		// 홀수인 경우에 나눈 결과값이 floatResult남는 경우, 넓이가 작아지는 경우가 있다.
		if (cellWidth % 2 == 1) {
			cellWidth += 1;
		}

		if (cellHeight % 2 == 1) {
			cellHeight += 1;
		}

		for (int i = 0; i < row; i++) {
			for (int j = 0; j < col; j++) {
				Rect temp = new Rect();
				temp.left = parent.left + (cellWidth * j);
				temp.top = parent.top + (cellHeight * i);
				temp.right = (j == col - 1 ? parent.right : parent.left
						+ ((j + 1) * cellWidth));
				temp.bottom = (i == row - 1 ? parent.bottom : parent.top
						+ ((i + 1) * cellHeight));

				// 필터의 index순서와 변수의 index가 달라서 두 인덱스 사이에 있는 Matrix와의 mapping을 해야한다.
				// isNotHorizantal: 필터의 ColorMatrixID NORMAL 타입과 관련된 코드
				// Normal필터 영역의 i, j바뀜.(1,2 -> 2,1)
				if (isNotHorizantal) {
					// Stores cells in column-major order with rows reversed. For row 2, col 3,
					// cell (i=0, j=1) goes to index 3.
					result[j * row + (row - i - 1)] = temp;
				} else {
					result[i * col + j] = temp;
				}
			}
		}
		return result;
	}

	/**
	 * Parameters are col then row, the reverse of makeDivisionRect; row or col of zero throws on
	 * division.
	 */
	public static RectF[] makeDivisionRectf(RectF parent, int col, int row,
			boolean isRotated) {

		RectF[] result = new RectF[row * col];
		int cellWidth = (int) parent.width() / col;
		int cellHeight = (int) parent.height() / row;

		for (int i = 0; i < row; i++) {
			for (int j = 0; j < col; j++) {
				RectF temp = new RectF();
				temp.left = parent.left + (cellWidth * j);
				temp.top = parent.top + (cellHeight * i);
				temp.right = (j == col - 1 ? parent.right : parent.left
						+ ((j + 1) * cellWidth));
				temp.bottom = (i == row - 1 ? parent.bottom : parent.top
						+ ((i + 1) * cellHeight));

				// 필터의 index순서와 변수의 index가 달라서 두 인덱스 사이에 있는 Matrix와의 mapping을 해야한다.
				// isRotated: 필터의 ColorMatrixID NORMAL 타입과 관련된 코드
				if (isRotated) {
					result[row * j + (row - i - 1)] = temp;
				} else {
					result[i * col + j] = temp;
				}

			}
		}
		return result;
	}
}
