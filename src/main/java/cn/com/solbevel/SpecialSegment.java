/*
 * Base for value-free segments, ordered by class name through AbstractElement.
 */
package cn.com.solbevel;

abstract class SpecialSegment extends AbstractElement implements Segment{
	SpecialSegment(){
		super();
	}
}
