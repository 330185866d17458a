// Stand-in for the Baidu location SDK's address record (no geocoder here, so it carries nothing).
package com.baidu.location;

public class Address {
}
