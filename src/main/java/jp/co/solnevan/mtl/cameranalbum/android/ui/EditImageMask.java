/*
 * An image view that declines touches and can overlay a crop frame. onMeasure records the
 * available width and height. setImageMask uses them to draw a translucent dark border around a
 * centred rectangle of the requested aspect ratio, with white edges and rule-of-thirds lines, and
 * sets that drawing as the view's image. The rectangle's corners stay in mTrimPt, and callers read
 * them through getTrimPt.
 */
package jp.co.solnevan.mtl.cameranalbum.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class EditImageMask extends ImageView
{
    Context context;
    /**
     * Spec sizes recorded by onMeasure. setImageMask needs them to be non-zero, so it can only
     * work after the view has been measured.
     */
    float   width;
    float   height;
    /**
     * Size of the last bitmap given to setImageBitmap, which includes the mask drawn by
     * setImageMask.
     */
    float   bmWidth;
    float   bmHeight;
    float   redundantXSpace;
    float   redundantYSpace;
    
    public Canvas mCanvas;
    //画像の必要な部分
    //左上座標、右上座標...時計周り PointFの配列
    private PointF[] mTrimPt = null;

	public EditImageMask(Context context, AttributeSet attrs)
	{
		super(context, attrs);
        super.setClickable(true);
        
        this.context = context;
	}
	
	//このファイルではタッチ系のイベントを実行しないようにします
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
    	// Returning false declines every touch, so events go back to the parent even though the
    	// view is marked clickable.
    	return false;
    }
    
  	public boolean onInterceptTouchEvent(MotionEvent event)
    {
    	//NOP
    	return true;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
    	super.setImageBitmap(bitmap);
    	bmWidth  = (float)bitmap.getWidth();
    	bmHeight = (float)bitmap.getHeight();
    }
	
	//トリミングマスク表示
	//mTrimPtに画像の切り抜き座標がはいる。
	//左上、右上、右下、左下の順
	public void setImageMask(int wScale, int hScale)
	{
		// The array is created before the bitmap allocation. If that allocation fails, mTrimPt is
		// left with four null entries.
		mTrimPt = new PointF[4];
		
		Bitmap bitmap;
		try
		{
			bitmap = Bitmap.createBitmap((int)this.width, (int)this.height, Bitmap.Config.ARGB_8888);
		}
		catch(OutOfMemoryError e)
    	{
    		System.gc();
    		return;
    	}
		
		Canvas maskCanvas = new Canvas(bitmap);
		Paint  maskPaint  = new Paint();
			
		//下地を黒で塗りつぶし
		maskPaint.setColor(Color.argb(0x80, 0, 0, 0));
		maskPaint.setStyle(Paint.Style.FILL);
		maskPaint.setAntiAlias(true);
			 
		//切り抜き領域のサイズを算出
		int maskX,maskY;
		
		// The frame's longer side always equals the view's shorter side. A 1080x1920 view with 4:3
		// gives maskX 1080 and maskY 1080*3/4 = 810; a 1920x1080 view with 3:4 gives maskX 810 and
		// maskY 1080.
		if(this.width <= this.height)
			if(wScale >= hScale)
			{
			   maskX = (int)(this.width);
			   maskY = (int)(this.width * hScale / wScale);
			}
			else
			{
			   maskX = (int)(this.width *  wScale / hScale);
			   maskY = (int)(this.width);	
			}
		else
			if(wScale <= hScale)
			{
			   maskX = (int)(this.height * wScale / hScale);
			   maskY = (int)(this.height);
			}
			else
			{
			   maskX = (int)(this.height);
			   maskY = (int)(this.height * hScale / wScale);		
			}
				 
		//それぞれの座標を算出           
		mTrimPt[0] = new PointF((width - maskX)/2,(height - maskY)/2);
		mTrimPt[1] = new PointF((width + maskX)/2,(height - maskY)/2);
		mTrimPt[2] = new PointF((width + maskX)/2,(height + maskY)/2);
		mTrimPt[3] = new PointF((width - maskX)/2,(height + maskY)/2);
			 
		//四角領域×４ｐで切り取り外枠を表示
		//上
		Rect r1 = new Rect(0,0,(int)width,(int)mTrimPt[0].y);
		//下
		Rect r2 = new Rect(0,(int)mTrimPt[2].y,(int)width,(int)height);
		//左
		Rect r3 = new Rect(0,(int)mTrimPt[0].y,(int)mTrimPt[0].x,(int)mTrimPt[3].y);
		//右  	
		Rect r4 = new Rect((int)mTrimPt[1].x,(int)mTrimPt[1].y,(int)width,(int)mTrimPt[2].y);
			 
		//実際に塗りつぶし
		maskCanvas.drawRect(r1,maskPaint);
		maskCanvas.drawRect(r2,maskPaint);
		maskCanvas.drawRect(r3,maskPaint);
		maskCanvas.drawRect(r4,maskPaint);
			 
		//・・・内枠・・・
		maskPaint.setColor(Color.argb(0xC0, 0xFF, 0xFF, 0xFF));
		//左上から右へ
		maskCanvas.drawLine(mTrimPt[0].x,mTrimPt[0].y,mTrimPt[1].x,mTrimPt[1].y, maskPaint);
		//右上から下へ
		maskCanvas.drawLine(mTrimPt[1].x,mTrimPt[1].y,mTrimPt[2].x,mTrimPt[2].y, maskPaint);
		//右下から左へ
		maskCanvas.drawLine(mTrimPt[2].x,mTrimPt[2].y,mTrimPt[3].x,mTrimPt[3].y, maskPaint);
		//左下から上へ
		maskCanvas.drawLine(mTrimPt[3].x,mTrimPt[3].y,mTrimPt[0].x,mTrimPt[0].y, maskPaint);
		//・・・内枠　終わり・・・
		 
		//・・・三分割線・・・
		 //線の太さを設定
		 maskPaint.setStrokeWidth(5);
		 //縦２列
		 float insideX3_1 = mTrimPt[0].x + (mTrimPt[1].x - mTrimPt[0].x)/3;
		 // These lines split the frame in thirds. In the 1080x1920 case the vertical lines fall at
		 // x 360 and 720, and the horizontal lines at y 825 and 1095.
		 float insideX3_2 = mTrimPt[0].x + (mTrimPt[1].x - mTrimPt[0].x)*2/3;
		 float insideY3_1 = mTrimPt[0].y + (mTrimPt[3].y - mTrimPt[0].y)/3;
		 float insideY3_2 = mTrimPt[0].y + (mTrimPt[3].y - mTrimPt[0].y)*2/3;
		 maskCanvas.drawLine(insideX3_1,mTrimPt[0].y,insideX3_1,mTrimPt[3].y, maskPaint);
		 maskCanvas.drawLine(insideX3_2,mTrimPt[0].y,insideX3_2,mTrimPt[3].y, maskPaint);
		 //横２行
		 maskCanvas.drawLine(mTrimPt[0].x,insideY3_1,mTrimPt[1].x,insideY3_1, maskPaint);
		 maskCanvas.drawLine(mTrimPt[0].x,insideY3_2,mTrimPt[1].x,insideY3_2, maskPaint);
		 //・・・三分割線　終わり・・・
			 
		 this.setImageBitmap(bitmap);
	}
		 
	public PointF[] getTrimPt()
	{
		return mTrimPt;
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	// The sizes come straight from the parent's measure specs.
    	width  = View.MeasureSpec.getSize(widthMeasureSpec);
    	height = View.MeasureSpec.getSize(heightMeasureSpec);
    }
}
