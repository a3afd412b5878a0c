// Stand-in for the Pollfish survey SDK's survey details: carries nothing here.
package com.pollfish.classes;

public class SurveyInfo {
}
