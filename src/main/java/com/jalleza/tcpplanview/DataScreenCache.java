package com.jalleza.tcpplanview;

import android.graphics.Color;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Singleton that turns each incoming XML or JSON message, whether from TCP or from a simulated
 * position fix, into a point in a per-name coordinate cache, and keeps the plan view, legend names
 * and limits plot name in step with those caches.
 */
public class DataScreenCache implements TCPServerDelegate, PositionInputDelegate {

	/**
	 * Each new plot takes the next colour. After the sixth the index wraps back to green.
	 */
	private final static int[] plotColours = {Color.GREEN, Color.CYAN, Color.MAGENTA, Color.RED, Color.WHITE, Color.YELLOW};
	private int plotColourIndex = 0;
	/**
	 * Keyed by the name found in each message. Created only by the private constructor, so it is
	 * non-null once getInstance has run.
	 */
	private static Map<String, CoordinateCache> caches = null;
	private static DataScreenCache instance = null;

	private DataScreenCache() {
		caches = new HashMap<String, CoordinateCache>();
	}

	// NB: this is not guaranteed to find the best index - searching for
	// 'altitude' may well just return the last Altitude type tag found (e.g.
	// 'AltitudeRate') instead of just 'Altitude'.
	private synchronized int guessIndexByTag(String[] tags, String tagGuess) {
		int index = -1;
		if (tags != null && tagGuess != null && tagGuess.isEmpty() == false) {
			for (int n = 0; n < tags.length; ++n) {
				if (tags[n].toLowerCase().contains(tagGuess.toLowerCase()) == true)
					index = n;
			}
		}
		return index;
	}
	
	/**
	 * Looks for an exact case-insensitive match of the tag stored for valueType; the last match
	 * wins. If none matches, it falls back to guessing, and a guessed tag is written back to that
	 * setting so later messages match exactly.
	 */
	private synchronized int getIndex(String[] tags, int valueType, String tagGuess) {
		int index = -1;
		DataModelMgr dataModel = DataModelMgr.getInstance();
		String tag = dataModel.getStringValue(valueType);
		if (tags != null && tag.isEmpty() == false) {
			for (int n = 0; n < tags.length; ++n) {
				if (tags[n].compareToIgnoreCase(tag) == 0)
					index = n;
			}
		}
		if (tags != null && index == -1) {
			// if we didn't find the tag or it was empty - try
			// guessing
			index = guessIndexByTag(tags, tagGuess);
			if (index != -1)
				dataModel.setStringValue(valueType, tags[index]);
		}
		return index;
	}

	/**
	 * Returns the newest point of the cache that last received a fix, or null if there has been no
	 * fix yet or that cache is empty.
	 */
	Coordinate getLastUTMPosition() {
		Coordinate ret = null;
		if (lastName != null) {
			CoordinateCache thisCache = getCoordCache(lastName);
			if (thisCache != null && thisCache.getNumCoordinates() > 0) {
				int coordPt = thisCache.getNumCoordinates() - 1;
				ret = new Coordinate(thisCache.getX(coordPt), thisCache.getY(coordPt), thisCache.getZ(coordPt));
			}
		}
		return ret;
	}
	
	String lastName = null;

	/**
	 * Empty data is ignored. Only XML or JSON whose tag and value counts are equal is parsed.
	 * Tag guessing applies to both formats. A fix with no name
	 * tag goes into the "Default" cache.
	 */
	private synchronized void handleTextDataReceived(String data)
	{
		if (data.length() > 0)
		{
			String cacheName = "Default";
			DataModelMgr model = DataModelMgr.getInstance();
			// When set, the coordinate values are longitude/latitude converted to UTM. Otherwise
			// they are used directly as eastings/northings.
			boolean useLonLat = model.getBooleanValue(DataModelMgr.E_DT_GEOG);
			String[] tags = null;
			String[] values = null;
			int eastingsIndex = -1;
			int northingsIndex = -1;
			int nameIndex = -1;
			int altitudeIndex = -1;
			boolean isXMLOrJSON = false;
			TextFileFormat.FileFormat fileType = TextFileFormat.getFileType(data);
			if (fileType == TextFileFormat.FileFormat.XML)
			{
				LinkedList<String> tagList = XMLUtils.getTagStringList(data);
				LinkedList<String> valueList = XMLUtils.getValueStringList(data);
				if (tagList != null && valueList != null && tagList.size() == valueList.size())
				{
					isXMLOrJSON = true;
					tags = tagList.toArray(new String[tagList.size()]);
					values = valueList.toArray(new String[valueList.size()]);
				}
			}
			else if (fileType == TextFileFormat.FileFormat.JSON)
			{
				LinkedList<String> tagList = JSONUtils.getTagStringList(data);
				LinkedList<String> valueList = JSONUtils.getValueStringList(data);
				if (tagList != null && valueList != null && tagList.size() == valueList.size())
				{
					isXMLOrJSON = true;
					tags = tagList.toArray(new String[tagList.size()]);
					values = valueList.toArray(new String[valueList.size()]);
				}
			}
			if (values != null)
			{
				// get the eastings/northings tags from settings and search for these in the received data...
				nameIndex = getIndex(tags, DataModelMgr.E_DT_DATA_NAME_TAG, isXMLOrJSON?"name":null);
				if (useLonLat)
				{
					eastingsIndex = getIndex(tags, DataModelMgr.E_DT_LON_TAG, isXMLOrJSON?"longitude":null);
					northingsIndex = getIndex(tags, DataModelMgr.E_DT_LAT_TAG, isXMLOrJSON?"latitude":null);
				}
				else
				{
					eastingsIndex = getIndex(tags, DataModelMgr.E_DT_E_TAG, isXMLOrJSON?"easting":null);
					northingsIndex = getIndex(tags, DataModelMgr.E_DT_N_TAG, isXMLOrJSON?"northing":null);
				}
				
				altitudeIndex = getIndex(tags, DataModelMgr.E_DT_ALT_TAG, isXMLOrJSON?"altitude":null);
			}
			// if the tags were found in the message...
			if (eastingsIndex != -1 && northingsIndex != -1 && eastingsIndex < values.length && northingsIndex < values.length)
			{
				// Any parse or conversion failure shows an alert and drops only this fix. The
				// echo, tag and name updates below still run.
				try
				{
					if (nameIndex != -1 && nameIndex < values.length)
						cacheName = values[nameIndex];
					CoordinateCache coordCache = getCoordCache(cacheName);
					double fixX, fixY;
					if (useLonLat)
					{
						double lon = Geodetic.s2lon(values[eastingsIndex], true);
						double lat = Geodetic.s2lat(values[northingsIndex], true);
						Coordinate ENPoint = null;
						// With a valid current zone, the point is projected into that zone;
						// otherwise geogToUTM(lat, lon) works out the zone itself.
						if (Geodetic.currentUTMZoneIsValid() == true)
							ENPoint = Geodetic.geogToUTM(Geodetic.utmZone, Geodetic.utmLetter, lat, lon);
						else
							ENPoint = Geodetic.geogToUTM(lat, lon);
						fixX = ENPoint.x;
						fixY = ENPoint.y;
					}
					else
					{
						fixX = Maths.s2d(values[eastingsIndex], true);
						fixY = Maths.s2d(values[northingsIndex], true);
					}
					double fixAltitude = 0.0;
					if (altitudeIndex != -1)
						fixAltitude = Maths.s2d(values[altitudeIndex], true);
					boolean cacheWasAdded = false;
					// The cache for a name is created on its first fix, and the plot is added only
					// then, so each name gets one plot.
					if (coordCache == null)
					{
						coordCache = addCoordCache(cacheName);
						cacheWasAdded = true;
					}
					if (coordCache != null)
					{
						coordCache.addCoordinate(fixX, fixY, fixAltitude);
						// The view is updated only when the current activity is a DataScreen with
						// a plan view. The point is cached either way.
						if (AndroidUtils.getInstance().getActivity() instanceof DataScreen) {
							DataScreen dataScreen = (DataScreen)AndroidUtils.getInstance().getActivity();
							if (dataScreen.planView != null)
							{
								if (cacheWasAdded == true)
									addPlot(dataScreen.planView, cacheName);
								dataScreen.planView.showPoint(fixX, fixY);
							}
						}
						lastName = cacheName;
					}
				}
				catch (Exception ex)
				{
					// if there was a problem parsing the incoming text data, display a message...
					AndroidUtils.getInstance().displayAlertMsg(R.string.data_problem, true);
				}
			}
			
			// we may want to echo any received messages out to a TCP client...
			if (tcpClientDelegate != null)
			{
				// Address and port are applied again before every send. Turning sending off closes
				// the connection instead.
				if (model.getTCPSendData() == true)
				{
					tcpClientDelegate.setAddressAndPort(model.getTCPAddress(), Maths.s2i(model.getTCPPort(), false), true);
					tcpClientDelegate.send(data);
				}
				else
				{
					// if we're not sending data - close the connection
					tcpClientDelegate.close();
				}
			}
			
			if (values != null)
			{
				// update the data 'tags' if they have changed...
				DataModelMgr.getInstance().setDataTags(tags);
			}
			
			if (cacheName != null)
			{
				// if the limits plot name isn't a known cache - update the limits to use this name...
				if (caches.containsKey(model.getStringValue(DataModelMgr.E_DT_DATA_NAME)) == false)
				{
					// E_DT_DATA_NAME is replaced only when it names no existing cache, so a choice
					// that still exists is kept.
					model.setStringValue(DataModelMgr.E_DT_DATA_NAME, cacheName);
					if (AndroidUtils.getInstance().getActivity() instanceof DataScreen) {
						DataScreen dataScreen = (DataScreen)AndroidUtils.getInstance().getActivity();
						if (dataScreen.planView != null)
							dataScreen.planView.setLimitsPlotName(model.getStringValue(DataModelMgr.E_DT_DATA_NAME));
					}
				}
				// update the list of 'data' names for the legend if it's changed...
				String[] newDataNames = new String[caches.size()];
				// Rebuilt from every cache key on each message. The order follows HashMap
				// iteration and is not stable.
				Set<Map.Entry<String, CoordinateCache>> cacheSet = caches.entrySet();
				int dataNameIndex = 0;
				for (Map.Entry<String, CoordinateCache> thisEntry : cacheSet)
					newDataNames[dataNameIndex++] = thisEntry.getKey();
				model.setDataNames(newDataNames);
			}
		}
	}

	@Override
	public synchronized void onTCPDataReceived(String hostAddress, int hostPort, byte[] data, int dataLen) {
		// Handled directly on the UI thread; otherwise it is posted there, because handling
		// touches views.
		if (AndroidUtils.getInstance().onUIThread() == true)
			handleTextDataReceived(StringUtils.bytesToString(data, dataLen, false));
		else
		{
			// otherwise make sure the Runnable is called on the UI thread (as we want to manipulate UI objects)
			final String pendingData = StringUtils.bytesToString(data, dataLen, false);
			AndroidUtils.getInstance().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handleTextDataReceived(pendingData);
				}
			});
		}
	}
	
	TCPClientDelegate tcpClientDelegate = null;

	private CoordinateCache getCoordCache(String cacheName) {
		CoordinateCache coordCache = null;
		if (caches.containsKey(cacheName) == true)
			coordCache = caches.get(cacheName);
		return coordCache;
	}
	
	/**
	 * Returns null if the name already exists. Capacity comes from E_DT_MAX_POS, and any value of 0
	 * or less becomes 1.
	 */
	private CoordinateCache addCoordCache(String cacheName)
	{
		CoordinateCache newCache = null;
		if (caches.containsKey(cacheName) == false)
		{
			String cacheSize = DataModelMgr.getInstance().getStringValue(DataModelMgr.E_DT_MAX_POS);
			int maxNumPoints = Maths.s2i(cacheSize, false);
			if (maxNumPoints <= 0)
				maxNumPoints = 1;
			newCache = new CoordinateCache(maxNumPoints);
			caches.put(cacheName, newCache);
		}
		return newCache;
	}
	
	private void addPlot(PlanView theView, String name)
	{
		if (theView != null && name != null)
		{
			DataModelMgr model = DataModelMgr.getInstance();
			GUIUtils.Symbol newSymbol = GUIUtils.Symbol.CROSS;
			// E_DT_SYM_DOT switches the symbol from a cross to a dot. Fill and outline use the same
			// colour.
			if (model.getBooleanValue(DataModelMgr.E_DT_SYM_DOT) == true)
				newSymbol = GUIUtils.Symbol.DOT;
			// by default we add a new plot with a cross, 16 points, and with a colour from the static
			// colour array above...
			theView.addPlot(name, newSymbol, 16, plotColours[plotColourIndex], plotColours[plotColourIndex], getCoordCache(name));
			// Copies back whatever limits plot name the view holds after the plot is added.
			model.setStringValue(DataModelMgr.E_DT_DATA_NAME, theView.getLimitsPlotName());
			// increment so we use a different colour next time...
			plotColourIndex++;
			if (plotColourIndex >= plotColours.length)
				plotColourIndex = 0;
		}
	}

	/**
	 * Rebuilds every plot in cache key order, restarting the colour cycle so colours follow that
	 * order.
	 */
	void addPlots(PlanView theView)
	{
		Set<String> keySet = caches.keySet();
		// the plot colours must start from scratch if we create the plots from
		// scratch...
		plotColourIndex = 0;
		for (String key : keySet) {
			addPlot(theView, key);
		}
	}

	static synchronized DataScreenCache getInstance() {
		// this is a singleton class - only ever create one of these...
		if (instance == null)
			instance = new DataScreenCache();
		return instance;
	}

	@Override
	public void onPositionAvailableNotification(boolean positionAvailable, boolean sensorEnabled) {
		// we don't use this notification here
	}

	/**
	 * Builds a <Fix> XML message and feeds it through the same path as TCP data, so simulated
	 * fixes are cached, plotted and echoed like received ones. Both lat/lon and UTM tags are
	 * included, so tag guessing finds coordinates in either mode.
	 */
	@Override
	public void onPositionChangedNotification(Date dateAndTime, double latitude, double longitude, double altEllipsoid,
			double horizAcc, double speed, double heading, int numSats) {
		
		StringBuffer message = new StringBuffer("<Fix>");
		
		message.append("<Name>" + AndroidUtils.getInstance().getActivity().getResources().getString(R.string.simulator) + "</Name>");
		
		if (dateAndTime != null)
		{
			// send the date and time if it is available...
			SimpleDateFormat outputFormat = new SimpleDateFormat();
	    	// SSS is milliseconds padded to three digits: 5 ms prints "005" and 123 ms prints "123".
	    	outputFormat.applyPattern("yyyyMMddHHmmss.SSS");
	    	String formattedDateTime = outputFormat.format(dateAndTime);
	    	message.append("<DateTime>" + formattedDateTime + "</DateTime>");
		}
		
    	// always output the geographical coordinates
		message.append("<GPSLatitude>" + latitude + "</GPSLatitude>");
		message.append("<GPSLongitude>" + longitude + "</GPSLongitude>");
		// output the altitude as well...
		message.append("<GPSAltitude>" + altEllipsoid + "</GPSAltitude>");
		Coordinate ge = null;
		if (Geodetic.currentUTMZoneIsValid() == true)
			ge = Geodetic.geogToUTM(Geodetic.utmZone, Geodetic.utmLetter, latitude, longitude);
		else
			ge = Geodetic.geogToUTM(latitude, longitude);
		message.append("<UTMEastings>" + ge.x + "</UTMEastings>");
		message.append("<UTMNorthings>" + ge.y + "</UTMNorthings>");
		message.append("<GPSAccuracy>" + horizAcc + "</GPSAccuracy>");
		message.append("<GPSSpeed>" + speed + "</GPSSpeed>");
		message.append("<Heading>" + heading + "</Heading>");

		message.append("</Fix>");
		
		// Called directly, on whichever thread delivers the notification.
		handleTextDataReceived(message.toString());
	}

	@Override
	public void onHPRChangedNotification(double heading, double pitch, double roll) {
		// we don't use this notification here
	}

}
