/*
 * Stand-in for the Tapdaq SDK (ad services are not rebuilt): a placement tag and the creative types it takes.
 */
package com.tapdaq.sdk.ads;

import com.tapdaq.sdk.CreativeType;

import java.util.ArrayList;
import java.util.List;

public class TapdaqPlacement {
	private final List<CreativeType> _creativeTypes;
	private final String _tag;

	private TapdaqPlacement(List<CreativeType> creativeTypes, String tag) {
		_creativeTypes = new ArrayList<>(creativeTypes);
		_tag = tag;
	}

	public static TapdaqPlacement createPlacement(List<CreativeType> creativeTypes, String tag) {
		return new TapdaqPlacement(creativeTypes, tag);
	}

	public List<CreativeType> getCreativeTypes() {
		return _creativeTypes;
	}

	public String getTag() {
		return _tag;
	}
}
