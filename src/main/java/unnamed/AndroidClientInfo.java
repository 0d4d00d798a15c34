/*
 * Immutable value holder for an Android client's device, build, locale and network details.
 * equals, hashCode and toString are all defined over the same twelve fields in the same order.
 */
package unnamed;

public final class AndroidClientInfo extends ClientInfoBase {
	public final Integer sdkVersion;
	public final String model;
	public final String hardware;
	public final String device;
	public final String product;
	public final String osBuild;
	public final String manufacturer;
	public final String fingerprint;
	public final String locale;
	public final String country;
	public final String mccMnc;
	public final String applicationBuild;

	public AndroidClientInfo(Integer sdkVersion, String model, String hardware, String device, String product, String osBuild, String manufacturer, String fingerprint, String locale, String country, String mccMnc, String applicationBuild) {
		this.sdkVersion = sdkVersion;
		this.model = model;
		this.hardware = hardware;
		this.device = device;
		this.product = product;
		this.osBuild = osBuild;
		this.manufacturer = manufacturer;
		this.fingerprint = fingerprint;
		this.locale = locale;
		this.country = country;
		this.mccMnc = mccMnc;
		this.applicationBuild = applicationBuild;
	}

	@Override
	public final boolean equals(Object other) {
		// A reference to the same object is equal at once. Otherwise the argument must be a
		// ClientInfoBase, which is then read as an AndroidClientInfo.
		if (other != this) {
			if (other instanceof ClientInfoBase) {
				ClientInfoBase info = (ClientInfoBase) other;
				// Each field of this object is dereferenced with equals, so equality relies on all
				// twelve fields being non-null.
				if (this.sdkVersion.equals(((AndroidClientInfo) info).sdkVersion)
						&& this.model.equals(((AndroidClientInfo) info).model)
						&& this.hardware.equals(((AndroidClientInfo) info).hardware)
						&& this.device.equals(((AndroidClientInfo) info).device)
						&& this.product.equals(((AndroidClientInfo) info).product)
						&& this.osBuild.equals(((AndroidClientInfo) info).osBuild)
						&& this.manufacturer.equals(((AndroidClientInfo) info).manufacturer)
						&& this.fingerprint.equals(((AndroidClientInfo) info).fingerprint)
						&& this.locale.equals(((AndroidClientInfo) info).locale)
						&& this.country.equals(((AndroidClientInfo) info).country)
						&& this.mccMnc.equals(((AndroidClientInfo) info).mccMnc)
						&& this.applicationBuild.equals(((AndroidClientInfo) info).applicationBuild)) {
					return true;
				}
			}

			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		// The hash folds the fields in declaration order. It starts from the sdkVersion hash XOR
		// 1000003, then for each later field multiplies by 1000003 and XORs in that field's hash,
		// wrapping on int overflow. Field order therefore matters: swapping the model and device
		// values gives a different hash. It uses the same fields as equals, so equal objects hash
		// alike.
		return (((((((((((this.sdkVersion.hashCode() ^ 1000003) * 1000003 ^ this.model.hashCode()) * 1000003 ^ this.hardware.hashCode()) * 1000003 ^ this.device.hashCode()) * 1000003 ^ this.product.hashCode()) * 1000003 ^ this.osBuild.hashCode()) * 1000003 ^ this.manufacturer.hashCode()) * 1000003 ^ this.fingerprint.hashCode()) * 1000003 ^ this.locale.hashCode()) * 1000003 ^ this.country.hashCode()) * 1000003 ^ this.mccMnc.hashCode()) * 1000003 ^ this.applicationBuild.hashCode();
	}

	@Override
	public final String toString() {
		// The output has the form AndroidClientInfo{sdkVersion=33, model=...,
		// applicationBuild=...}, and a null field prints as "null".
		StringBuilder builder = new StringBuilder("AndroidClientInfo{sdkVersion=").append(this.sdkVersion).append(", model=").append(this.model).append(", hardware=").append(this.hardware).append(", device=").append(this.device).append(", product=").append(this.product).append(", osBuild=").append(this.osBuild).append(", manufacturer=").append(this.manufacturer).append(", fingerprint=").append(this.fingerprint).append(", locale=").append(this.locale).append(", country=").append(this.country).append(", mccMnc=").append(this.mccMnc).append(", applicationBuild=");
		builder.append(this.applicationBuild).append("}");
		return builder.toString();
	}
}
