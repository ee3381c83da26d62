/*
 * Turns a decoder symbology type into the call that switches that symbology on or off in the
 * decoder's settings. enableDecoder is a static dispatch with no state of its own: each call picks
 * one case by type, builds the matching Symbologies properties object, calls one enable method on
 * it with the context and flag, and drops the object. Most types map one to one to a properties
 * class. The DataBar variants share a class, the composite components and QR Model 1 set single
 * flags, and types without a case change nothing.
 */
package app.captureid.captureidlibrary.util;

import android.content.Context;

import com.quasavex.symbology.Symbologies;
import com.quasavex.symbology.SymbologyType;

/**
 * Stored decoder configuration. The settings go through the decoder's Symbologies classes, which
 * keep them in the preferences and pass them on to the decoder.
 */
public class Configuration
{
	/**
	 * Enables or disables decoding of one symbology. Types without settings of their own (the
	 * linear codes with a composite component, Code 16K, TLC39, Pro1, the custom, extended and
	 * undefined types) are ignored.
	 */
	public static void enableDecoder(Context context, SymbologyType type, boolean enabled)
	{
		// The switch is on the decoder's own enum, not on the library's SymbologyType of the same
		// name. A null type throws NullPointerException here before any setting is touched, and
		// any constant without a case ends in default.
		switch (type)
		{
			case SymbologyType_AustraliaPost:
				// Every case follows this pattern: a properties object is built for the single
				// call and then discarded. Nothing is cached in Configuration, so what a call
				// achieves lies wholly in the properties method it reaches.
				new Symbologies.AustraliaPostProperties().setEnabled(context, enabled);
				break;

			case SymbologyType_Aztec:
				new Symbologies.AztecProperties().setEnabled(context, enabled);
				break;

			case SymbologyType_BC412:
				new Symbologies.BC412Properties().setEnabled(context, enabled);
				break;

			case SymbologyType_CanadaPost:
				new Symbologies.CanadaPostProperties().setEnabled(context, enabled);
				break;

			case SymbologyType_Codabar:
				new Symbologies.CodabarProperties().setEnabled(context, enabled);
				break;

			case SymbologyType_CodablockF:
				new Symbologies.CodablockFProperties().setEnabled(context, enabled);
				break;

			case SymbologyType_Code11:
				new Symbologies.Code11Properties().setEnabled(context, enabled);
				break;

			case SymbologyType_Code32:
				new Symbologies.Code32Properties().setEnabled(context, enabled);
				break;

			case SymbologyType_Code39:
				new Symbologies.Code39Properties().setEnabled(context, enabled);
				break;

			case SymbologyType_Code49:
				new Symbologies.Code49Properties().setEnabled(context, enabled);
				break;

			case SymbologyType_Code93:
				new Symbologies.Code93Properties().setEnabled(context, enabled);
				break;

			case SymbologyType_Code128:
				new Symbologies.Code128Properties().setEnabled(context, enabled);
				break;

			case SymbologyType_DataMatrix:
				new Symbologies.DataMatrixProperties().setEnabled(context, enabled);
				break;

			// Type names and class names do not always match: DC goes to DotCodeProperties, and
			// GC, JapanMail, MC and MPDF below pair with differently named classes. A new type has
			// to be paired with its class explicitly in this switch.
			case SymbologyType_DC:
				new Symbologies.DotCodeProperties().setEnabled(context, enabled);
				break;

			case SymbologyType_DutchPost:
				new Symbologies.DutchPostProperties().setEnabled(context, enabled);
				break;

			case SymbologyType_EAN8:
				new Symbologies.EAN8Properties().setEnabled(context, enabled);
				break;

			case SymbologyType_EAN13:
				new Symbologies.EAN13Properties().setEnabled(context, enabled);
				break;

			case SymbologyType_GC:
				new Symbologies.GoCodeProperties().setEnabled(context, enabled);
				break;

			case SymbologyType_GridMatrix:
				new Symbologies.GridMatrixProperties().setEnabled(context, enabled);
				break;

			case SymbologyType_HanXin:
				new Symbologies.HanXinCodeProperties().setEnabled(context, enabled);
				break;

			case SymbologyType_HongKong2of5:
				new Symbologies.HongKong2of5Properties().setEnabled(context, enabled);
				break;

			case SymbologyType_IATA2of5:
				new Symbologies.IATA2of5Properties().setEnabled(context, enabled);
				break;

			case SymbologyType_Interleaved2of5:
				new Symbologies.Interleaved2of5Properties().setEnabled(context, enabled);
				break;

			case SymbologyType_JapanMail:
				new Symbologies.JapanPostProperties().setEnabled(context, enabled);
				break;

			case SymbologyType_KoreaPost:
				new Symbologies.KoreaPostProperties().setEnabled(context, enabled);
				break;

			case SymbologyType_Matrix2of5:
				new Symbologies.Matrix2of5Properties().setEnabled(context, enabled);
				break;

			case SymbologyType_MC:
				new Symbologies.MaxiCodeProperties().setEnabled(context, enabled);
				break;

			case SymbologyType_MPDF:
				new Symbologies.MicroPDF417Properties().setEnabled(context, enabled);
				break;

			case SymbologyType_MSIPlessy:
				new Symbologies.MSIPlesseyProperties().setEnabled(context, enabled);
				break;

			case SymbologyType_NEC2of5:
				new Symbologies.NEC2of5Properties().setEnabled(context, enabled);
				break;

			case SymbologyType_PDF417:
				new Symbologies.PDF417Properties().setEnabled(context, enabled);
				break;

			case SymbologyType_Pharmacode:
				new Symbologies.PharmacodeProperties().setEnabled(context, enabled);
				break;

			case SymbologyType_Plessy:
				new Symbologies.PlesseyProperties().setEnabled(context, enabled);
				break;

			// SymbologyType_QR reaches setEnabled of QRProperties, while SymbologyType_QRModel1
			// further down reaches setModel1DecodingEnabled of the same class. The two types
			// therefore call different methods. Micro QR goes through a class of its own.
			case SymbologyType_QR:
				new Symbologies.QRProperties().setEnabled(context, enabled);
				break;

			case SymbologyType_QRMicro:
				new Symbologies.MicroQRProperties().setEnabled(context, enabled);
				break;

			case SymbologyType_RoyalMail:
				new Symbologies.RoyalMailProperties().setEnabled(context, enabled);
				break;

			case SymbologyType_Straight2of5:
				new Symbologies.Straight2of5Properties().setEnabled(context, enabled);
				break;

			case SymbologyType_Telepen:
				new Symbologies.TelepenProperties().setEnabled(context, enabled);
				break;

			case SymbologyType_Trioptic:
				new Symbologies.TriopticProperties().setEnabled(context, enabled);
				break;

			case SymbologyType_UPCA:
				new Symbologies.UPCAProperties().setEnabled(context, enabled);
				break;

			case SymbologyType_UPCE:
				new Symbologies.UPCEProperties().setEnabled(context, enabled);
				break;

			case SymbologyType_UPU:
				new Symbologies.UPUProperties().setEnabled(context, enabled);
				break;

			case SymbologyType_USPSIntelligentMail:
				new Symbologies.USPSIntelligentMailProperties().setEnabled(context, enabled);
				break;

			case SymbologyType_USPSPlanet:
				new Symbologies.USPSPlanetProperties().setEnabled(context, enabled);
				break;

			case SymbologyType_USPSPostnet:
				new Symbologies.USPSPostnetProperties().setEnabled(context, enabled);
				break;

			// All DataBar variants share one properties object, so any of them switches all five
			// variant flags, as setSymbologyProperties does.
			case SymbologyType_DB14:
			// These labels fall through to one shared call. Dropping a label from this group sends
			// that variant to default, where it is ignored.
			case SymbologyType_DataBarExpanded:
			case SymbologyType_DataBarExpandedStacked:
			case SymbologyType_DataBarLimited:
			case SymbologyType_DataBarStacked:
				// For example, enableDecoder(context, SymbologyType_DataBarLimited, false) and
				// enableDecoder(context, SymbologyType_DB14, false) both end in
				// GS1DataBar14Properties().setEnabled(context, false), so the two calls are
				// identical in effect.
				new Symbologies.GS1DataBar14Properties().setEnabled(context, enabled);
				break;

			// The composite components and QR Model 1 are flags of a shared properties object;
			// only the flag of the given type changes.
			case SymbologyType_CCA:
				// Composite types never call setEnabled; each reaches its own setter. For example,
				// CCC with true calls only setCccDecodingEnabled(context, true), and the CCA and
				// CCB setters are not called.
				new Symbologies.CompositeCodeProperties().setCcaDecodingEnabled(context, enabled);
				break;

			case SymbologyType_CCB:
				new Symbologies.CompositeCodeProperties().setCcbDecodingEnabled(context, enabled);
				break;

			case SymbologyType_CCC:
				new Symbologies.CompositeCodeProperties().setCccDecodingEnabled(context, enabled);
				break;

			case SymbologyType_QRModel1:
				new Symbologies.QRProperties().setModel1DecodingEnabled(context, enabled);
				break;

			// Types without a case return quietly. There is no exception, log or return value to
			// tell the caller that nothing changed.
			default:
				break;
		}
	}
}
