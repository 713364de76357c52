/*
 * Draws a vertical profile of airspaces with a text legend beside it. setEspaces stores the zone
 * list and asks for a redraw. onMeasure repeats onDraw's column count to size the view. onDraw
 * first recomputes bottomPadding, usableHeight and maxValue, then uses toY to turn feet into
 * pixels. Each zone whose upper limit is below 11500 ft becomes a rectangle, and a ground strip
 * runs under the columns. The selected point's terrain elevation and one legend line per drawn
 * zone are then written to the right, stacked from the bottom up.
 */
package fr.alvatix.aviation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.mousebird.maply.Point2d;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InfoWindowEspacesView extends View {

	public List<AirspaceZone> espaces = new ArrayList<AirspaceZone>();  
	
	public final Path   path       = new Path();
	public final Paint  fillPaint  = new Paint();
	public final Paint  strokePaint = new Paint();  
	public final Rect   textBounds = new Rect();

	/**
	 * The constructor fixes these sizes once, at 45 dp columns and 15 dp padding on tablets, or 30
	 * dp and 8 dp otherwise.
	 */
	public final float columnWidth; 
	public final float padding;
	
	/**
	 * These three values are only set at the start of onDraw, so toY gives meaningful results only
	 * during or after a draw pass.
	 */
	public float bottomPadding;
	public float maxValue;
	public float usableHeight;

	public InfoWindowEspacesView(Context context, AttributeSet attrs) {
        super(context, attrs);

        columnWidth = FileUtils.dpToPx(FileUtils.isTablet(context)? 45.0f : 30.0f, context);
        padding = FileUtils.dpToPx(FileUtils.isTablet(context)? 15.0f : 8.0f, context);
    }
	
	/**
	 * The stroke paint gets white or black, whichever contrasts with the airspace color, and the
	 * fill paint gets the airspace color itself. Drawing the stroke first and the fill on top
	 * gives outlined, readable text.
	 */
	private void setPaintForText(int airspaceColor) {
		strokePaint.reset();
		strokePaint.setColor(FileUtils.isDarkColor(airspaceColor)? Color.WHITE : Color.BLACK);
		strokePaint.setTextAlign(Paint.Align.CENTER);
		strokePaint.setTextSize(AppSettings.getInstance().density * (FileUtils.isTablet(getContext())? 16 : 13));
		strokePaint.setTypeface(Typeface.DEFAULT_BOLD);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(2.0f * AppSettings.getInstance().density);
		strokePaint.setAntiAlias(true);
		
		fillPaint.reset();
		fillPaint.setColor(airspaceColor);
		fillPaint.setTextAlign(Paint.Align.CENTER);
		fillPaint.setTextSize(AppSettings.getInstance().density * (FileUtils.isTablet(getContext())? 16 : 13));
		fillPaint.setTypeface(Typeface.DEFAULT_BOLD);
		fillPaint.setAntiAlias(true);
	}

	/**
	 * The vertical scale is linear. For example, with a height of 200, padding 8 and bottomPadding
	 * 10, usableHeight is 174. With maxValue 5000, an elevation of 2500 gives y = 87 and returns
	 * 95, and an elevation of 0 returns 182. When maxValue is 0, every elevation maps onto the
	 * baseline.
	 */
	public final float toY(int elev) {
		// Convert coordinates for the current contents
		float y = maxValue != 0? (float)elev * usableHeight / maxValue : 0;
		return getHeight() - y - padding - bottomPadding;
	}
	
	@Override
	public final void onDraw(Canvas canvas) {
		if (isInEditMode())
			return;
		// Returning here also means toY is never used with an empty list or a view that has not
		// been laid out.
		if (this.espaces.isEmpty() || getHeight() == 0)
			return;
		
		// Init and compute variables depending on content
		this.bottomPadding = FileUtils.dpToPx(FileUtils.isTablet(getContext())? 15.0f : 10.0f, getContext());  	
		this.usableHeight = getHeight() - padding * 2 - bottomPadding;		
		this.maxValue = 0;
		// The scale comes from the highest lower limit, not the highest upper limit, and is capped
		// at 11500. Tops above that value are drawn higher than the usable area.
		for (AirspaceZone e : this.espaces)
			maxValue = Math.max(maxValue, e.lowerLimitFeet());
		this.maxValue = Math.min(maxValue, 11500);
		
		// Draw the airspaces
		float lastBottom = -1;
		int  acWidth = 0;
		for (AirspaceZone e : this.espaces) {
			float yTop = toY(e.upperLimitFeet());
			float yBottom = toY(e.lowerLimitFeet());
			// The same 11500 ft cutoff is applied in the legend loop and in onMeasure, so all
			// three agree on which zones are shown.
			if (e.upperLimitFeet() >= 11500)
				continue;
			
			// An airspace starting where the previous one ends stays in the same column
			if (yTop == lastBottom)
				acWidth--;
			
			// Build path
			path.rewind();
			path.moveTo(padding + acWidth * columnWidth, yTop);
			path.lineTo(padding + acWidth * columnWidth, yBottom);
			acWidth++;
			path.lineTo(padding + acWidth * columnWidth, yBottom);
			path.lineTo(padding + acWidth * columnWidth, yTop);
			path.close();
			
			// Draw the path
			ProfilDeVol.stylePaints(e, fillPaint, strokePaint);
			canvas.drawPath(path, fillPaint);
			canvas.drawPath(path, strokePaint);
			
			lastBottom = yBottom;
		}
		
		// Fond information
		path.rewind();
		// The ground strip spans from toY(0) down to the bottom padding, which is a band exactly
		// bottomPadding high, as wide as all the columns.
		path.moveTo(padding, getHeight() - padding);
		path.lineTo(padding, toY(0));
		path.lineTo(padding + acWidth * columnWidth, toY(0));
		path.lineTo(padding + acWidth * columnWidth, getHeight() - padding);
		path.close();
		
		// Prepare for drawing stuff
		fillPaint.reset();
		strokePaint.reset();
		
		// Fond
		fillPaint.setAntiAlias(true);
		fillPaint.setARGB(200, 00+136, 68+32, 00+8);
		fillPaint.setStyle(Paint.Style.FILL);
		
		// Contour
		strokePaint.setAntiAlias(true);
		strokePaint.setARGB(200, 00+136, 68+32, 00+8);
		strokePaint.setStrokeWidth(1.0f * AppSettings.getInstance().density);
		strokePaint.setStyle(Paint.Style.STROKE);

		// First the fond
 		canvas.drawPath(path, fillPaint);
		// Then the contour
 		canvas.drawPath(path, strokePaint);
		
		// Draw elevation point
		String elevation = "----";
		int elev_ft;
		if(AppState.getInstance().selectedPoint instanceof Point2d)
		{
			Point2d elevatedPoint = (Point2d) AppState.getInstance().selectedPoint;
			// The lookup takes latitude first (the Y of the point in degrees) and then longitude
			// (the X).
			elev_ft = SrtmDatabase.getInstance().getElevationFeet(
							elevatedPoint.toDegrees().getY(), elevatedPoint.toDegrees().getX());
				// A value of -9999 means no terrain data, so the dashes are kept. Otherwise metres
				// are the feet value times 0.3048, rounded.
				if (elev_ft != -9999)
					elevation = String.format(Locale.US, "%d ft / %d m", elev_ft, Math.round(elev_ft * 0.3048));				
		}
		else
		{
			elevation = "----";
		}
		
		float defaultAltitude_ft = padding;

		// drawing elevation point
		setPaintForText(strokePaint.getColor());
		strokePaint.getTextBounds(elevation, 0, elevation.length(), textBounds);
		// The paint is center-aligned, so adding half the text width places the left edge of the
		// text one padding to the right of the columns.
		canvas.drawText(elevation, padding * 2 + acWidth * columnWidth + textBounds.width() / 2.0f, getHeight() - defaultAltitude_ft, strokePaint);
		canvas.drawText(elevation, padding * 2 + acWidth * columnWidth + textBounds.width() / 2.0f, getHeight() - defaultAltitude_ft, fillPaint);
		float lineY = defaultAltitude_ft + (float)textBounds.height() + padding;
		
		// Legend
		float maxWidth = 0;
		for (AirspaceZone e : this.espaces) {
			if (e.upperLimitFeet() >= 11500)
				continue;
			
	        // Airspace colors
			ProfilDeVol.stylePaints(e, fillPaint, strokePaint);
	        setPaintForText(strokePaint.getColor());

	        // Airspace name (with optional subtype at the end)
	        StringBuilder txt = new StringBuilder();
	        if (!e.prefix.equals(""))
	        	txt.append("[" + e.prefix + "] ");
	        // The unit symbol is skipped when it is ".", and any non-empty rtbaFlag adds "
	        // (RTBA)". The trim removes the leading space left when subName or other parts are
	        // empty.
	        txt.append(e.name + " " + e.subName + 
	        		(!e.unitSymbol.equals(".")? StringFormat.concat(" ", e.unitSymbol) : "") + 
	        		         (!e.rtbaFlag.equals("")? " (RTBA)" : "")
	        		);
	        String name = txt.toString().trim();
	        
	        // Check if we can get a frequency
	        List<RouteLabel> labels = e.queryFrequencies(false);
	        // A frequency is appended only when exactly one label comes back, because several
	        // frequencies would be ambiguous on a single line.
	        if (labels.size() == 1)
	        	name = StringFormat.builder(name, " / ").append(labels.get(0).title).toString();
			strokePaint.getTextBounds(name, 0, name.length(), textBounds);
			canvas.drawText(name, padding * 2 + acWidth * columnWidth + textBounds.width() / 2.0f, getHeight() - lineY, strokePaint);
			canvas.drawText(name, padding * 2 + acWidth * columnWidth + textBounds.width() / 2.0f, getHeight() - lineY, fillPaint);
			
			// lineY grows by one text height plus padding per legend entry, so each name sits
			// above the previous one, counted from the bottom.
			lineY += (float)textBounds.height() + padding;
			lastBottom = Math.max(lastBottom, lineY);
			maxWidth = Math.max(maxWidth, padding * 3 + acWidth * columnWidth + textBounds.width());
		}
	}
	
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Recalculate the whole airspaces list, understand which will be displayed
		// and how wide the final result has to be
		float last = -1;
		int  acWidth = 0;
		for (AirspaceZone e : espaces) {
			float top = e.upperLimitFeet();
			float bottom = e.lowerLimitFeet();
			if (top >= 11500)
				continue;
			
			// An airspace starting where the previous one ends stays in the same column
			if (top == last)
				acWidth--;
			acWidth++;
			last = bottom;
		}
		float maxWidth = FileUtils.dpToPx(250, this.getContext());
		
		// Compute the view size
		int width = (int)Math.ceil(padding * 3 + acWidth * columnWidth + maxWidth);
		int height = (int)FileUtils.dpToPx(FileUtils.isTablet(getContext())? 200 : 135, getContext());
		setMeasuredDimension(width, height);
	}
	
	/**
	 * The new list replaces the old reference, and postInvalidate lets this be called from a
	 * thread other than the UI thread.
	 */
	public void setEspaces(List<AirspaceZone> path) {
		this.espaces = path;
		postInvalidate();
	}
}
