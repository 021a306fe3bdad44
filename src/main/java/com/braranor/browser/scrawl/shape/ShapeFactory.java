/*
 * Builds drawing tools from integer type codes, and clones a tool's type and paint.
 */
package com.braranor.browser.scrawl.shape;

import android.graphics.Paint;

public class ShapeFactory 
{
	public BaseShape create(int type) 
	{
	    BaseShape shape = null;
	    // Codes 1 to 4, 6, 7 and 8 map to shapes; any other code, including 5, returns null.
	    switch (type) {
	      case 1:
	        shape = new LineShape(1);
	        break;
	      case 2:
	        shape = new RectShape(2);
	        break;
	      case 3:
	        shape = new OvalShape(3);
	        break;
	      case 4:
	        shape = new CircleShape(4);
	        break;
	      case 8:
	        shape = new FreehandShape(8);
	        break;
	      case 6:
	        shape = new EraserShape(6);
	        break;
	      case 7:
	        shape = new TextShape(7);
	    }
	    return shape;
	}
	
	public BaseShape copy(BaseShape shape) {
	    BaseShape newShape = create(shape.type);
	    // The copy gets its own Paint, so later style changes on it leave the shared StrokePaint
	    // and the source alone; committed shapes are not carried over.
	    newShape.paint = new Paint(shape.paint);
	    return newShape;
	}
}
