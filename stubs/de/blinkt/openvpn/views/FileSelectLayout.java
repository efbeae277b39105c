// Stand-in for ics-openvpn's file picker view; the app names it only as a type.
package de.blinkt.openvpn.views;

public class FileSelectLayout {
}
