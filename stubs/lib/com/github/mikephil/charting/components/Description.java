// Stand-in for the chart library's description component; this stand-in's description has no text to draw.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
