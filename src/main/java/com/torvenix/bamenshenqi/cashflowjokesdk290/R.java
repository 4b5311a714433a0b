package com.torvenix.bamenshenqi.cashflowjokesdk290;

public final class R {

	private R() {
	}

	public static final class drawable {
		/** Splash画面渠道图标. */
		public static final int qcfx_channel_splash;
		/** Splash画面渠道图标. */
		public static final int qcfx_channel_splash_p = 2130837509;

		static {
			qcfx_channel_splash = 2130837508;
		}

		private drawable() {
		}
	}
}
