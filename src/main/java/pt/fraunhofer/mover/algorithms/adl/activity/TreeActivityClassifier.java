/*
 * Maps one set of summary statistics from a FeatureExtractor to a PhysicalActivity label by
 * walking a fixed tree of nested threshold tests. The tree reads five values: the variance of the
 * magnitude, rawX and rawY series, and the mean and standard deviation of the rawZ series. Every
 * path ends by returning TILT, INACTIVE, WALK or RUN. The class has no fields, so the label
 * depends only on what those getters report when classify runs. The thresholds are absolute
 * constants, so any change to how the features are scaled moves every input relative to all of
 * them at once.
 */
package pt.fraunhofer.mover.algorithms.adl.activity;

import pt.fraunhofer.mover.algorithms.adl.ADLConstants.PhysicalActivity;
import pt.fraunhofer.mover.algorithms.features.FeatureExtractor;

/**
 * Decision tree for the ADL physical activity classification.
 */
public class TreeActivityClassifier implements PhysicalActivityClassifier {
	/**
	 * Descends from the root test on magnitude variance until it reaches a return. At each test it
	 * takes the then-branch when the statistic is at most the constant, so a value exactly on a
	 * threshold goes that way, and it takes the else-branch otherwise. A null features argument,
	 * or a null magnitude field, throws NullPointerException at the first test. A NaN from any
	 * getter makes every <= on it false, so the walk takes the else-branch at each test on that
	 * statistic. One path may call the same getter several times, and the walk follows a single
	 * consistent path only if the getter returns the same value each time.
	 */
	@Override
	public PhysicalActivity classify(FeatureExtractor features) {
		// Root split on magnitude variance at 0.321809470654. The then-branch can return TILT,
		// INACTIVE or WALK but never RUN. The else-branch can return WALK, TILT or RUN but never
		// INACTIVE. For example, a variance of 0.1 goes to the then-branch and 0.5 to the
		// else-branch.
		if (features.magnitude.getVariance() <= 0.321809470654) {
			// On the low-variance side, rawY variance at most 0.0890493243933 leads to the finer
			// tests on rawZ mean and rawY variance. Larger values go to the else-branch, which
			// first splits on rawZ mean at 2.53228092194.
			if (features.rawY.getVariance() <= 0.0890493243933) {
				// A rawZ mean at most 6.49642467499 selects the subtree built around a chain of
				// rawY variance cuts. A larger mean goes to the else-branch, which splits the mean
				// again at 9.36346244812 and then at 9.70069313049.
				if (features.rawZ.getMean() <= 6.49642467499) {
					// rawY variance here is at most 0.0890493243933. Values up to 0.019147625193
					// continue below. Larger ones go to the else-branch, which opens with a second
					// cut at 0.0191632993519.
					if (features.rawY.getVariance() <= 0.019147625193) {
						// Example: magnitude variance 0.1, rawY variance 0.002 and rawZ mean 5.0
						// pass every test down to here, and 0.002 <= 0.00431824987754, so the
						// result is TILT. Neither rawX nor the rawZ spread is read on this path.
						if (features.rawY.getVariance() <= 0.00431824987754) {
							return PhysicalActivity.TILT;
						} else {
							// Reached only with rawY variance in (0.00431824987754,
							// 0.019147625193]. A magnitude variance above 0.0251414477825 ends the
							// walk at INACTIVE, and so does a rawZ standard deviation above
							// 0.215921998024 in the next test.
							if (features.magnitude.getVariance() <= 0.0251414477825) {
								if (features.rawZ.getStdDev() <= 0.215921998024) {
									// rawY variance at most 0.00959874968976 returns INACTIVE. The
									// rest of this range, up to 0.019147625193, goes on to tests
									// on rawZ mean and rawX variance.
									if (features.rawY.getVariance() <= 0.00959874968976) {
										return PhysicalActivity.INACTIVE;
									} else {
										if (features.rawZ.getMean() <= 6.45791435242) {
											// rawX variance splits at 0.0227440707386. The
											// else-branch opens with a second cut only about
											// 0.0000038 higher, and the band between the two
											// returns WALK.
											if (features.rawX.getVariance() <= 0.0227440707386) {
												if (features.magnitude.getVariance() <=
														0.0198658909649) {
													if (features.rawZ.getMean() <=
															6.35212516785) {
														// Two close cuts on rawZ mean apply here. A mean in
														// (0.965024709702, 0.965244889259] returns WALK,
														// while a mean just below or just above that band
														// returns INACTIVE on this path. For example, 0.9651
														// gives WALK and 0.9649 gives INACTIVE.
														if (features.rawZ.
																getMean() <= 0.965244889259) {
															if (features.rawZ.
																	getMean() <= 0.965024709702) {
																if (features.
																		magnitude.
																		getVariance() <= 0.0174342207611) {
																	if (features
																			.rawZ
																			.getMean() <= 0.439617812634) {
																		return PhysicalActivity.INACTIVE;
																	} else {
																		return PhysicalActivity.INACTIVE;
																	}
																} else {
																	return PhysicalActivity.INACTIVE;
																}
															} else {
																return PhysicalActivity.WALK;
															}
														} else {
															if (features.
																	magnitude.
																	getVariance() <= 0.019134728238) {
																return PhysicalActivity.INACTIVE;
															} else {
																return PhysicalActivity.INACTIVE;
															}
														}
													} else {
														return PhysicalActivity.INACTIVE;
													}
												} else {
													return PhysicalActivity.INACTIVE;
												}
											} else {
												// Example: a rawX variance of 0.022746 is above the
												// cut at 0.0227440707386 but at most
												// 0.0227478872985, so it returns WALK. A value of
												// 0.0228 would instead go on to the rawZ standard
												// deviation test.
												if (features.rawX.getVariance() <= 0.0227478872985) {
													return PhysicalActivity.WALK;
												} else {
													// From here rawX variance is above 0.0227478872985.
													// A rawZ standard deviation at most 0.0286458544433
													// returns INACTIVE, and so does a magnitude variance
													// at most 0.0108194239438.
													if (features.rawZ.getStdDev() <= 0.0286458544433) {
														return PhysicalActivity.INACTIVE;
													} else {
														if (features.magnitude.getVariance() <=
																0.0108194239438) {
															return PhysicalActivity.INACTIVE;
														} else {
															if (features.magnitude.
																	getVariance() <= 0.024415358901) {
																if (features.rawX.getVariance() <=
																		0.104735434055) {
																	// Inside this subtree rawX variance lies in
																	// (0.0227478872985, 0.104735434055]. The cuts at
																	// 0.0287275761366 and 0.0287466496229 carve out a
																	// narrow band that returns WALK, for example
																	// 0.02874. Every other rawX value here returns
																	// INACTIVE.
																	if (features.rawX.
																			getVariance() <= 0.0287275761366) {
																		if (features.
																				rawZ
																				.getStdDev() <= 0.0463752001524) {
																			return PhysicalActivity.INACTIVE;
																		} else {
																			return PhysicalActivity.INACTIVE;
																		}
																	} else {
																		if (features.
																				rawX
																				.getVariance() <= 0.0287466496229) {
																			return PhysicalActivity.WALK;
																		} else {
																			if (features.
																					rawX
																					.getVariance() <= 0.0371402837336) {
																				return PhysicalActivity.INACTIVE;
																			} else {
																				return PhysicalActivity.INACTIVE;
																			}
																		}
																	}
																} else {
																	return PhysicalActivity.INACTIVE;
																}
															} else {
																return PhysicalActivity.INACTIVE;
															}
														}
													}
												}
											}
										} else {
											return PhysicalActivity.INACTIVE;
										}
									}
								} else {
									return PhysicalActivity.INACTIVE;
								}
							} else {
								return PhysicalActivity.INACTIVE;
							}
						}
					} else {
						// Reached with rawY variance above 0.019147625193. A value up to
						// 0.0191632993519 returns TILT, so 0.019155 is TILT here. A value of
						// 0.019140 would instead have been handled by the then-branch of the
						// earlier test.
						if (features.rawY.getVariance() <= 0.0191632993519) {
							return PhysicalActivity.TILT;
						} else {
							// rawY variance in (0.0191632993519, 0.0382419973612] gets the deeper
							// rawZ tests below. Larger values go to the else-branch, where another
							// narrow band, up to 0.0383559986949, returns TILT.
							if (features.rawY.getVariance() <= 0.0382419973612) {
								// On this path a rawZ standard deviation above 0.740916490555
								// returns WALK without reading any other statistic.
								if (features.rawZ.getStdDev() <= 0.740916490555) {
									if (features.magnitude.getVariance() <=
											0.0354843810201) {
										if (features.rawZ.getMean() <= 6.40737724304) {
											// The rawZ mean is at most 6.49642467499 from the
											// outer test. Means up to 3.47433853149 go on to the
											// rawX variance tests, higher ones to the cut at
											// 6.25451755524, and anything above 6.40737724304
											// returns INACTIVE.
											if (features.rawZ.getMean() <=
													3.47433853149) {
												if (features.rawZ.getMean() <=
														2.29110646248) {
													if (features.rawY.getVariance() <=
															0.0380856990814) {
														// rawX variance at most 0.0176088251173 returns
														// TILT. Otherwise a rawZ mean at most
														// 0.0458797924221 returns WALK before any further
														// rawX test is made.
														if (features.rawX.getVariance() <=
																0.0176088251173) {
															return PhysicalActivity.TILT;
														} else {
															if (features.rawZ.
																	getMean() <= 0.0458797924221) {
																return PhysicalActivity.WALK;
															} else {
																if (features.
																		rawX.getVariance() <= 0.0204826109111) {
																	return PhysicalActivity.INACTIVE;
																} else {
																	if (features.
																			magnitude
																			.getVariance() <= 0.0213239137083) {
																		if (features
																				.rawZ
																				.getStdDev() <= 0.0525579564273) {
																			return PhysicalActivity.INACTIVE;
																		} else {
																			return PhysicalActivity.INACTIVE;
																		}
																	} else {
																		if (features.
																				rawX
																				.getVariance() <= 0.0262262485921) {
																			return PhysicalActivity.INACTIVE;
																		} else {
																			// Magnitude variance here is above 0.0213239137083
																			// and rawX variance above 0.0262262485921. Up to
																			// 0.0213279370219 the result is WALK, so 0.021326
																			// with rawX variance 0.03 ends in WALK. A value of
																			// 0.0214 goes on to the rawX cut at 0.0599911250174
																			// and returns INACTIVE.
																			if (features.
																					magnitude
																					.getVariance() <= 0.0213279370219) {
																				return PhysicalActivity.WALK;
																			} else {
																				if (features.
																						rawX
																						.getVariance() <= 0.0599911250174) {
																					return PhysicalActivity.INACTIVE;
																				} else {
																					return PhysicalActivity.INACTIVE;
																				}
																			}
																		}
																	}
																}
															}
														}
													} else {
														return PhysicalActivity.INACTIVE;
													}
												} else {
													return PhysicalActivity.INACTIVE;
												}
											} else {
												if (features.rawZ.getMean() <=
														6.25451755524) {
													if (features.rawX.getVariance() <=
															0.0761719942093) {
														if (features.magnitude.
																getVariance() <= 0.023840945214) {
															if (features.rawX.
																	getVariance() <= 0.0359082072973) {
																if (features.
																		rawY
																		.getVariance() <= 0.0202522743493) {
																	return PhysicalActivity.INACTIVE;
																} else {
																	return PhysicalActivity.INACTIVE;
																}
															} else {
																return PhysicalActivity.INACTIVE;
															}
														} else {
															return PhysicalActivity.INACTIVE;
														}
													} else {
														return PhysicalActivity.INACTIVE;
													}
												} else {
													return PhysicalActivity.INACTIVE;
												}
											}
										} else {
											return PhysicalActivity.INACTIVE;
										}
									} else {
										return PhysicalActivity.INACTIVE;
									}
								} else {
									return PhysicalActivity.WALK;
								}
							} else {
								// rawY variance here is above 0.0382419973612 and at most
								// 0.0890493243933. The band up to 0.0383559986949 returns TILT,
								// for example 0.03830. Values above that band up to
								// 0.0478562414646 return INACTIVE.
								if (features.rawY.getVariance() <= 0.0383559986949) {
									return PhysicalActivity.TILT;
								} else {
									if (features.rawY.getVariance() <= 0.0478562414646) {
										return PhysicalActivity.INACTIVE;
									} else {
										if (features.rawZ.getMean() <= 1.81480610371) {
											return PhysicalActivity.INACTIVE;
										} else {
											return PhysicalActivity.INACTIVE;
										}
									}
								}
							}
						}
					}
				} else {
					// Reached with rawZ mean above 6.49642467499. Means up to 9.36346244812 are
					// split by magnitude variance. Higher ones go to the else-branch and its cut
					// at 9.70069313049.
					if (features.rawZ.getMean() <= 9.36346244812) {
						if (features.magnitude.getVariance() <= 0.0571400262415) {
							if (features.magnitude.getVariance() <= 0.0219341162592) {
								if (features.rawZ.getMean() <= 7.45634937286) {
									if (features.rawZ.getStdDev() <= 0.0394005253911) {
										if (features.rawZ.getStdDev() <=
												0.034728884697) {
											return PhysicalActivity.INACTIVE;
										} else {
											return PhysicalActivity.INACTIVE;
										}
									} else {
										return PhysicalActivity.INACTIVE;
									}
								} else {
									return PhysicalActivity.INACTIVE;
								}
							} else {
								// Magnitude variance here lies in (0.0219341162592,
								// 0.0571400262415]. A rawY variance in (0.019098199904,
								// 0.0196936763823] returns TILT, and values below or above that
								// band return INACTIVE on this path. For example, 0.0193 gives
								// TILT and 0.0200 gives INACTIVE.
								if (features.rawY.getVariance() <= 0.019098199904) {
									if (features.rawZ.getStdDev() <= 0.0391007438302) {
										return PhysicalActivity.INACTIVE;
									} else {
										return PhysicalActivity.INACTIVE;
									}
								} else {
									if (features.rawY.getVariance() <= 0.0196936763823) {
										return PhysicalActivity.TILT;
									} else {
										if (features.rawZ.getMean() <=
												7.42509269714) {
											return PhysicalActivity.INACTIVE;
										} else {
											return PhysicalActivity.INACTIVE;
										}
									}
								}
							}
						} else {
							// Magnitude variance here lies in (0.0571400262415, 0.321809470654]. A
							// rawZ standard deviation above 0.241486087441 returns TILT. Among the
							// rest, a rawZ mean at most 7.24065542221 also returns TILT.
							if (features.rawZ.getStdDev() <= 0.241486087441) {
								if (features.rawZ.getMean() <= 7.24065542221) {
									return PhysicalActivity.TILT;
								} else {
									// rawZ mean here lies in (7.24065542221, 9.36346244812]. A
									// mean above 9.26612663269 returns INACTIVE, and so does a
									// rawZ standard deviation above 0.142269283533. A rawX
									// variance above 0.102951049805 gives TILT.
									if (features.rawZ.getMean() <= 9.26612663269) {
										if (features.rawZ.getStdDev() <=
												0.142269283533) {
											if (features.rawX.getVariance() <=
													0.102951049805) {
												if (features.rawY.getVariance() <=
														0.0321350768209) {
													return PhysicalActivity.INACTIVE;
												} else {
													if (features.rawZ.getMean() <=
															8.77407455444) {
														return PhysicalActivity.INACTIVE;
													} else {
														return PhysicalActivity.INACTIVE;
													}
												}
											} else {
												return PhysicalActivity.TILT;
											}
										} else {
											return PhysicalActivity.INACTIVE;
										}
									} else {
										return PhysicalActivity.INACTIVE;
									}
								}
							} else {
								return PhysicalActivity.TILT;
							}
						}
					} else {
						// rawZ mean here is above 9.36346244812. Means above 9.70069313049 return
						// INACTIVE with no further test. The band up to that cut is tested on rawZ
						// spread and rawX variance, and a standard deviation above 0.108399353921
						// returns TILT.
						if (features.rawZ.getMean() <= 9.70069313049) {
							if (features.rawZ.getStdDev() <= 0.108399353921) {
								if (features.rawX.getVariance() <= 0.0759946107864) {
									// rawX variance here is at most 0.0759946107864, since larger
									// values return TILT. A very small variance, at most
									// 0.00476073985919, also returns TILT, so in this subtree
									// INACTIVE needs a rawX variance between the two cuts.
									if (features.rawX.getVariance() <= 0.00476073985919) {
										return PhysicalActivity.TILT;
									} else {
										// A rawY variance above 0.0575454980135 skips the rawX
										// tests and is decided by magnitude variance alone. At
										// most 0.041197732091 gives TILT, and larger gives
										// INACTIVE.
										if (features.rawY.getVariance() <= 0.0575454980135) {
											if (features.rawX.getVariance() <=
													0.0190983004868) {
												// rawX variance here lies in (0.00476073985919,
												// 0.0190983004868]. A rawZ mean of 9.698 is above
												// 9.69595432281 but below the outer cut at
												// 9.70069313049, so it returns TILT. A mean of 9.60
												// instead continues to the rawZ standard deviation
												// test.
												if (features.rawZ.getMean() <=
														9.69595432281) {
													if (features.rawZ.getStdDev() <=
															0.079029917717) {
														// Here rawZ standard deviation is at most
														// 0.079029917717. A rawY variance above
														// 0.0255889873952 returns TILT, and smaller values
														// lead to INACTIVE leaves.
														if (features.rawY.getVariance() <=
																0.0255889873952) {
															if (features.
																	magnitude
																	.getVariance() <= 0.0283369533718) {
																if (features.
																		rawZ
																		.getMean() <= 9.53265762329) {
																	if (features
																			.rawZ
																			.getMean() <= 9.43718147278) {
																		return PhysicalActivity.INACTIVE;
																	} else {
																		if (features.
																				rawX
																				.getVariance() <= 0.0136871272698) {
																			return PhysicalActivity.INACTIVE;
																		} else {
																			return PhysicalActivity.INACTIVE;
																		}
																	}
																} else {
																	return PhysicalActivity.INACTIVE;
																}
															} else {
																return PhysicalActivity.INACTIVE;
															}
														} else {
															return PhysicalActivity.TILT;
														}
													} else {
														return PhysicalActivity.INACTIVE;
													}
												} else {
													return PhysicalActivity.TILT;
												}
											} else {
												return PhysicalActivity.TILT;
											}
										} else {
											if (features.magnitude.getVariance() <=
													0.041197732091) {
												return PhysicalActivity.TILT;
											} else {
												return PhysicalActivity.INACTIVE;
											}
										}
									}
								} else {
									return PhysicalActivity.TILT;
								}
							} else {
								return PhysicalActivity.TILT;
							}
						} else {
							return PhysicalActivity.INACTIVE;
						}
					}
				}
			} else {
				// Reached with magnitude variance at most 0.321809470654 but rawY variance above
				// 0.0890493243933. For a rawZ mean at most 2.53228092194: rawX variance above
				// 0.633327007294 returns TILT; magnitude variance above 0.199480056763 returns
				// WALK; otherwise rawX variance at most 0.20011729002 gives WALK. Example: rawZ
				// mean 1.0, rawX variance 0.3 and magnitude variance 0.1 return TILT.
				if (features.rawZ.getMean() <= 2.53228092194) {
					if (features.rawX.getVariance() <= 0.633327007294) {
						if (features.magnitude.getVariance() <= 0.199480056763) {
							if (features.rawX.getVariance() <= 0.20011729002) {
								return PhysicalActivity.WALK;
							} else {
								return PhysicalActivity.TILT;
							}
						} else {
							return PhysicalActivity.WALK;
						}
					} else {
						return PhysicalActivity.TILT;
					}
				} else {
					// rawZ mean here is above 2.53228092194. A rawY variance at most
					// 0.151153445244 returns TILT, except that a rawZ standard deviation at most
					// 0.694447398186 together with a rawZ mean above 6.2741727829 gives INACTIVE.
					if (features.rawY.getVariance() <= 0.151153445244) {
						if (features.rawZ.getStdDev() <= 0.694447398186) {
							if (features.rawZ.getMean() <= 6.2741727829) {
								return PhysicalActivity.TILT;
							} else {
								return PhysicalActivity.INACTIVE;
							}
						} else {
							return PhysicalActivity.TILT;
						}
					} else {
						// Here rawY variance is above 0.151153445244. A rawZ mean at most
						// 3.57110404968 returns TILT, and so does a rawZ standard deviation above
						// 1.29103672504.
						if (features.rawZ.getMean() <= 3.57110404968) {
							return PhysicalActivity.TILT;
						} else {
							if (features.rawZ.getStdDev() <= 1.29103672504) {
								// Example: a rawZ standard deviation of 1.29 lies in
								// (1.28796207905, 1.29103672504] and returns WALK. A value of 1.28
								// instead goes to the rawZ mean test, which gives INACTIVE for a
								// mean at most 7.54146575928 and TILT above it.
								if (features.rawZ.getStdDev() <= 1.28796207905) {
									if (features.rawZ.getMean() <= 7.54146575928) {
										return PhysicalActivity.INACTIVE;
									} else {
										if (features.rawZ.getMean() <= 9.14068508148) {
											return PhysicalActivity.TILT;
										} else {
											return PhysicalActivity.TILT;
										}
									}
								} else {
									return PhysicalActivity.WALK;
								}
							} else {
								return PhysicalActivity.TILT;
							}
						}
					}
				}
			}
		} else {
			// The high-variance side, where magnitude variance is above 0.321809470654. Up to
			// 4.5128030777 the then-branch splits on rawZ mean at 5.72330379486. Above that, the
			// else-branch returns WALK, RUN or TILT from rawX and rawY variance, rawZ mean and
			// magnitude variance. Example: magnitude variance 6.0, rawX variance 2.0 and rawY
			// variance 7.0 return RUN.
			if (features.magnitude.getVariance() <= 4.5128030777) {
				if (features.rawZ.getMean() <= 5.72330379486) {
					// rawZ mean here is at most 5.72330379486. A rawX variance above 3.88407349586
					// returns RUN straight away.
					if (features.rawX.getVariance() <= 3.88407349586) {
						// For magnitude variance at most 0.841438651085, the tests run in this
						// order. A rawZ mean above 3.43307876587 returns TILT, then a rawX
						// variance above 1.16308140755 returns TILT. After those, a rawZ standard
						// deviation above 2.06478881836 returns WALK, and a magnitude variance at
						// most 0.416582286358 returns WALK.
						if (features.magnitude.getVariance() <= 0.841438651085) {
							if (features.rawZ.getMean() <= 3.43307876587) {
								if (features.rawX.getVariance() <= 1.16308140755) {
									if (features.rawZ.getStdDev() <= 2.06478881836) {
										if (features.magnitude.getVariance() <=
												0.416582286358) {
											return PhysicalActivity.WALK;
										} else {
											// Magnitude variance here lies in (0.416582286358,
											// 0.841438651085]. A rawY variance above 1.50082397461
											// returns TILT, and a rawZ mean above 2.6203930378
											// returns WALK. Otherwise a rawX variance at most
											// 0.323162138462 gives TILT, so rawY variance 1.0,
											// rawZ mean 2.0 and rawX variance 0.3 return TILT.
											if (features.rawY.getVariance() <=
													1.50082397461) {
												if (features.rawZ.getMean() <=
														2.6203930378) {
													if (features.rawX.getVariance() <=
															0.323162138462) {
														return PhysicalActivity.TILT;
													} else {
														if (features.rawZ.getMean() <=
																0.417266964912) {
															return PhysicalActivity.WALK;
														} else {
															if (features.rawX.
																	getVariance() <= 0.395908325911) {
																return PhysicalActivity.WALK;
															} else {
																if (features.
																		rawZ
																		.getStdDev() <= 1.56471300125) {
																	if (features
																			.rawX
																			.getVariance() <= 0.666504204273) {
																		return PhysicalActivity.WALK;
																	} else {
																		return PhysicalActivity.WALK;
																	}
																} else {
																	return PhysicalActivity.WALK;
																}
															}
														}
													}
												} else {
													return PhysicalActivity.WALK;
												}
											} else {
												return PhysicalActivity.TILT;
											}
										}
									} else {
										return PhysicalActivity.WALK;
									}
								} else {
									return PhysicalActivity.TILT;
								}
							} else {
								return PhysicalActivity.TILT;
							}
						} else {
							// Magnitude variance here lies in (0.841438651085, 4.5128030777], with
							// rawX variance at most 3.88407349586. A rawX variance above
							// 1.68047404289 goes to the else-branch. That branch returns TILT for
							// magnitude variance up to 1.16297590733 and RUN for rawY variance
							// above 6.09630680084.
							if (features.rawX.getVariance() <= 1.68047404289) {
								// A rawX variance at most 0.462008059025 returns TILT. Above it, a
								// rawZ mean above 5.20214748383 returns WALK.
								if (features.rawX.getVariance() <= 0.462008059025) {
									return PhysicalActivity.TILT;
								} else {
									if (features.rawZ.getMean() <= 5.20214748383) {
										// With rawZ mean at most 5.20214748383, a magnitude
										// variance at most 1.16579937935 is decided by rawZ spread
										// and rawY variance. A standard deviation above
										// 3.70537614822 returns TILT, and so does a rawY variance
										// above 1.73421478271.
										if (features.magnitude.getVariance() <=
												1.16579937935) {
											if (features.rawZ.getStdDev() <=
													3.70537614822) {
												if (features.rawY.getVariance() <=
														1.73421478271) {
													if (features.rawX.getVariance() <=
															1.26606273651) {
														if (features.rawZ.getMean() <=
																3.91609525681) {
															if (features.rawX.
																	getVariance() <= 0.540659606457) {
																return PhysicalActivity.WALK;
															} else {
																if (features.
																		rawY
																		.getVariance() <= 1.6522642374) {
																	if (features
																			.rawX
																			.getVariance() <= 1.04442739487) {
																		if (features
																				.rawX
																				.getVariance() <= 0.728160738945) {
																			return PhysicalActivity.WALK;
																		} else {
																			return PhysicalActivity.WALK;
																		}
																	} else {
																		return PhysicalActivity.WALK;
																	}
																} else {
																	return PhysicalActivity.WALK;
																}
															}
														} else {
															return PhysicalActivity.WALK;
														}
													} else {
														return PhysicalActivity.WALK;
													}
												} else {
													return PhysicalActivity.TILT;
												}
											} else {
												return PhysicalActivity.TILT;
											}
										} else {
											// Magnitude variance here is above 1.16579937935. A
											// rawY variance above 5.00653409958 returns TILT.
											// Otherwise rawX variance splits at 1.40679907799, and
											// on the lower side a rawZ mean above 4.71259403229
											// returns WALK.
											if (features.rawY.getVariance() <=
													5.00653409958) {
												if (features.rawX.getVariance() <=
														1.40679907799) {
													if (features.rawZ.getMean() <=
															4.71259403229) {
														if (features.magnitude.
																getVariance() <= 1.38994646072) {
															// A magnitude variance at most 1.38994646072
															// together with a rawY variance above 2.22700357437
															// returns TILT.
															if (features.rawY.
																	getVariance() <= 2.22700357437) {
																if (features.
																		rawX
																		.getVariance() <= 1.34113204479) {
																	if (features
																			.rawX
																			.getVariance() <= 0.543175041676) {
																		return PhysicalActivity.WALK;
																	} else {
																		if (features.
																				rawZ
																				.getMean() <= 4.25269365311) {
																			if (features
																					.rawY
																					.getVariance() <= 1.2113699913) {
																				return PhysicalActivity.WALK;
																			} else {
																				return PhysicalActivity.WALK;
																			}
																		} else {
																			return PhysicalActivity.WALK;
																		}
																	}
																} else {
																	return PhysicalActivity.WALK;
																}
															} else {
																return PhysicalActivity.TILT;
															}
														} else {
															// Magnitude variance here is above 1.38994646072,
															// with rawX variance in (0.462008059025,
															// 1.40679907799] and rawZ mean at most
															// 4.71259403229. A magnitude variance in
															// (1.80331110954, 1.80345535278] returns RUN, for
															// example 1.8034. Values just below or above that
															// band go to WALK leaves.
															if (features.
																	magnitude
																	.getVariance() <= 1.80345535278) {
																if (features
																		.magnitude
																		.getVariance() <= 1.80331110954) {
																	if (features
																			.rawZ
																			.getStdDev() <= 3.74830245972) {
																		if (features
																				.rawX
																				.getVariance() <= 1.2139891386) {
																			if (features
																					.magnitude
																					.getVariance() <= 1.46444225311) {
																				return PhysicalActivity.WALK;
																			} else {
																				return PhysicalActivity.WALK;
																			}
																		} else {
																			return PhysicalActivity.WALK;
																		}
																	} else {
																		return PhysicalActivity.WALK;
																	}
																} else {
																	return PhysicalActivity.RUN;
																}
															} else {
																if (features.rawX.
																		getVariance() <= 0.611755371094) {
																	return PhysicalActivity.WALK;
																} else {
																	if (features.
																			rawZ
																			.getStdDev() <= 1.48855257034) {
																		return PhysicalActivity.WALK;
																	} else {
																		if (features.
																				rawX
																				.getVariance() <= 0.800394535065) {
																			return PhysicalActivity.WALK;
																		} else {
																			if (features.
																					rawX
																					.getVariance() <= 1.34701418877) {
																				return PhysicalActivity.WALK;
																			} else {
																				return PhysicalActivity.WALK;
																			}
																		}
																	}
																}
															}
														}
													} else {
														return PhysicalActivity.WALK;
													}
												} else {
													// rawX variance here lies in (1.40679907799,
													// 1.68047404289]. A magnitude variance at most
													// 1.42353487015 returns WALK, and one in
													// (4.43084716797, 4.5128030777] returns RUN
													// directly. The range in between is split at
													// 2.11175537109.
													if (features.magnitude.getVariance() <=
															1.42353487015) {
														return PhysicalActivity.WALK;
													} else {
														if (features.magnitude.getVariance() <=
																4.43084716797) {
															if (features.
																	magnitude
																	.getVariance() <= 2.11175537109) {
																// For magnitude variance in (1.42353487015,
																// 2.11175537109], a rawY variance above
																// 2.79730772972 returns TILT. Below that, a
																// magnitude variance above 2.11044025421 returns
																// RUN, for example 2.111 with rawY variance 2.0.
																if (features.
																		rawY
																		.getVariance() <= 2.79730772972) {
																	if (features.
																			magnitude
																			.getVariance() <= 2.11044025421) {
																		if (features.
																				rawY
																				.getVariance() <= 1.42584240437) {
																			return PhysicalActivity.WALK;
																		} else {
																			return PhysicalActivity.WALK;
																		}
																	} else {
																		return PhysicalActivity.RUN;
																	}
																} else {
																	return PhysicalActivity.TILT;
																}
															} else {
																if (features.rawX.
																		getVariance() <= 1.55665040016) {
																	if (features.
																			magnitude
																			.getVariance() <= 4.25272941589) {
																		if (features.
																				rawY
																				.getVariance() <= 2.95552587509) {
																			return PhysicalActivity.WALK;
																		} else {
																			return PhysicalActivity.WALK;
																		}
																	} else {
																		return PhysicalActivity.WALK;
																	}
																} else {
																	if (features.
																			rawZ
																			.getMean() <= 3.2717602253) {
																		return PhysicalActivity.WALK;
																	} else {
																		return PhysicalActivity.WALK;
																	}
																}
															}
														} else {
															return PhysicalActivity.RUN;
														}
													}
												}
											} else {
												return PhysicalActivity.TILT;
											}
										}
									} else {
										return PhysicalActivity.WALK;
									}
								}
							} else {
								// rawX variance here lies in (1.68047404289, 3.88407349586]. A
								// magnitude variance at most 1.16297590733 returns TILT, and a
								// rawY variance above 6.09630680084 returns RUN. A magnitude
								// variance at most 1.62788379192 returns WALK.
								if (features.magnitude.getVariance() <= 1.16297590733) {
									return PhysicalActivity.TILT;
								} else {
									if (features.rawY.getVariance() <= 6.09630680084) {
										if (features.magnitude.getVariance() <=
												1.62788379192) {
											return PhysicalActivity.WALK;
										} else {
											// From here magnitude variance is above 1.62788379192.
											// With rawY variance at most 1.6715555191, the result
											// is TILT only when rawZ standard deviation exceeds
											// 5.51762866974. Every other case on that side returns
											// WALK.
											if (features.rawY.getVariance() <=
													1.6715555191) {
												if (features.rawZ.getStdDev() <=
														5.51762866974) {
													if (features.magnitude.getVariance() <=
															1.74045944214) {
														return PhysicalActivity.WALK;
													} else {
														if (features.rawX.getVariance() <=
																3.40343976021) {
															if (features.rawY.
																	getVariance() <= 1.51083886623) {
																return PhysicalActivity.WALK;
															} else {
																return PhysicalActivity.WALK;
															}
														} else {
															return PhysicalActivity.WALK;
														}
													}
												} else {
													return PhysicalActivity.TILT;
												}
											} else {
												// rawY variance here lies in (1.6715555191,
												// 6.09630680084]. A magnitude variance at most
												// 2.0475025177 returns WALK. Between that and
												// 3.36174201965, a rawY variance above 4.51141881943
												// returns TILT. Above 3.36174201965, the rawZ tests
												// that follow lead to WALK.
												if (features.magnitude.getVariance() <=
														2.0475025177) {
													return PhysicalActivity.WALK;
												} else {
													if (features.magnitude.getVariance() <=
															3.36174201965) {
														if (features.rawY.getVariance() <=
																4.51141881943) {
															if (features.rawZ.getStdDev() <=
																	2.38344287872) {
																return PhysicalActivity.WALK;
															} else {
																if (features.rawZ.
																		getMean() <= 2.66108250618) {
																	return PhysicalActivity.WALK;
																} else {
																	if (features.
																			rawZ
																			.getMean() <= 3.6197180748) {
																		return PhysicalActivity.WALK;
																	} else {
																		if (features.
																				rawY
																				.getVariance() <= 2.35140872002) {
																			return PhysicalActivity.WALK;
																		} else {
																			if (features.
																					rawX
																					.getVariance() <= 3.50968170166) {
																				if (features.
																						magnitude
																						.getVariance() <= 2.59733605385) {
																					return PhysicalActivity.WALK;
																				} else {
																					if (features.
																							rawY
																							.getVariance() <= 2.80995464325) {
																						return PhysicalActivity.WALK;
																					} else {
																						return PhysicalActivity.WALK;
																					}
																				}
																			} else {
																				return PhysicalActivity.WALK;
																			}
																		}
																	}
																}
															}
														} else {
															return PhysicalActivity.TILT;
														}
													} else {
														if (features.rawZ.getMean() <=
																3.59788036346) {
															return PhysicalActivity.WALK;
														} else {
															if (features.rawZ.getStdDev() <=
																	4.63001918793) {
																return PhysicalActivity.WALK;
															} else {
																return PhysicalActivity.WALK;
															}
														}
													}
												}
											}
										}
									} else {
										return PhysicalActivity.RUN;
									}
								}
							}
						}
					} else {
						return PhysicalActivity.RUN;
					}
				} else {
					// rawZ mean here is above 5.72330379486, with magnitude variance in
					// (0.321809470654, 4.5128030777]. When rawX variance is at most 0.973536193371
					// and magnitude variance at most 0.76501083374, a rawX variance at most
					// 0.472307294607 gives WALK and a larger one gives TILT.
					if (features.rawX.getVariance() <= 0.973536193371) {
						if (features.magnitude.getVariance() <= 0.76501083374) {
							if (features.rawX.getVariance() <= 0.472307294607) {
								return PhysicalActivity.WALK;
							} else {
								return PhysicalActivity.TILT;
							}
						} else {
							// Magnitude variance here is above 0.76501083374. A rawZ standard
							// deviation above 4.47116184235 returns TILT, and so does a rawY
							// variance above 1.55539369583. A standard deviation in
							// (3.20599937439, 4.47116184235] returns WALK.
							if (features.rawZ.getStdDev() <= 4.47116184235) {
								if (features.rawY.getVariance() <= 1.55539369583) {
									if (features.rawZ.getStdDev() <= 3.20599937439) {
										// A rawY variance at most 0.315966099501 returns TILT, and
										// so does a rawZ mean at most 6.86503505707. Past both, a
										// magnitude variance at most 1.04726409912 returns WALK.
										// Example: rawZ standard deviation 3.0, rawY variance 0.5,
										// rawZ mean 8.0 and magnitude variance 1.0 return WALK.
										if (features.rawY.getVariance() <=
												0.315966099501) {
											return PhysicalActivity.TILT;
										} else {
											if (features.rawZ.getMean() <=
													6.86503505707) {
												return PhysicalActivity.TILT;
											} else {
												if (features.magnitude.getVariance() <=
														1.04726409912) {
													return PhysicalActivity.WALK;
												} else {
													if (features.rawY.getVariance() <=
															1.20659470558) {
														if (features.rawZ.getMean() <=
																9.83851909637) {
															if (features.magnitude.
																	getVariance() <= 2.59390878677) {
																if (features.rawX.
																		getVariance() <= 0.70428788662) {
																	if (features.
																			rawZ
																			.getStdDev() <= 2.52303600311) {
																		return PhysicalActivity.WALK;
																	} else {
																		return PhysicalActivity.WALK;
																	}
																} else {
																	return PhysicalActivity.WALK;
																}
															} else {
																return PhysicalActivity.WALK;
															}
														} else {
															return PhysicalActivity.WALK;
														}
													} else {
														return PhysicalActivity.WALK;
													}
												}
											}
										}
									} else {
										return PhysicalActivity.WALK;
									}
								} else {
									return PhysicalActivity.TILT;
								}
							} else {
								return PhysicalActivity.TILT;
							}
						}
					} else {
						// rawX variance here is above 0.973536193371. A magnitude variance above
						// 3.12705945969 is decided by rawZ mean alone: at most 7.51061344147 gives
						// WALK, and larger gives TILT.
						if (features.magnitude.getVariance() <= 3.12705945969) {
							if (features.magnitude.getVariance() <= 1.76926708221) {
								// For magnitude variance at most 1.76926708221, a rawX variance at
								// most 1.16737604141 returns TILT. Above that rawX cut, a
								// magnitude variance at most 0.322241663933 returns RUN. Since
								// this side already needs more than 0.321809470654, only a narrow
								// band reaches that RUN. Example: magnitude variance 0.322, rawZ
								// mean 6.0 and rawX variance 1.5 return RUN.
								if (features.rawX.getVariance() <= 1.16737604141) {
									return PhysicalActivity.TILT;
								} else {
									if (features.magnitude.getVariance() <=
											0.322241663933) {
										return PhysicalActivity.RUN;
									} else {
										if (features.rawZ.getStdDev() <=
												2.81925678253) {
											return PhysicalActivity.TILT;
										} else {
											if (features.magnitude.getVariance() <=
													0.345157414675) {
												return PhysicalActivity.TILT;
											} else {
												if (features.rawZ.getMean() <=
														5.82261753082) {
													return PhysicalActivity.TILT;
												} else {
													if (features.rawZ.getStdDev() <=
															3.11642408371) {
														return PhysicalActivity.TILT;
													} else {
														if (features.rawZ.getMean() <=
																7.81455421448) {
															return PhysicalActivity.TILT;
														} else {
															return PhysicalActivity.TILT;
														}
													}
												}
											}
										}
									}
								}
							} else {
								// Magnitude variance here lies in (1.76926708221, 3.12705945969].
								// A rawZ mean at most 6.51164913177 returns WALK, and so does a
								// rawZ standard deviation at most 3.82628393173. Otherwise the
								// result is TILT.
								if (features.rawZ.getMean() <= 6.51164913177) {
									return PhysicalActivity.WALK;
								} else {
									if (features.rawZ.getStdDev() <= 3.82628393173) {
										return PhysicalActivity.WALK;
									} else {
										if (features.rawZ.getMean() <= 7.3218421936) {
											return PhysicalActivity.TILT;
										} else {
											if (features.rawZ.getStdDev() <=
													4.03993415833) {
												return PhysicalActivity.TILT;
											} else {
												return PhysicalActivity.TILT;
											}
										}
									}
								}
							}
						} else {
							if (features.rawZ.getMean() <= 7.51061344147) {
								return PhysicalActivity.WALK;
							} else {
								return PhysicalActivity.TILT;
							}
						}
					}
				}
			} else {
				// Reached only with magnitude variance above 4.5128030777. A rawX variance at most
				// 3.55970859528 is decided by rawY variance: at most 6.25493431091 gives WALK, and
				// larger gives RUN.
				if (features.rawX.getVariance() <= 3.55970859528) {
					if (features.rawY.getVariance() <= 6.25493431091) {
						return PhysicalActivity.WALK;
					} else {
						return PhysicalActivity.RUN;
					}
				} else {
					// rawX variance here is above 3.55970859528. Above 10.6347446442 the result is
					// TILT. Otherwise a magnitude variance at most 4.82486438751 returns RUN.
					if (features.rawX.getVariance() <= 10.6347446442) {
						if (features.magnitude.getVariance() <= 4.82486438751) {
							return PhysicalActivity.RUN;
						} else {
							// Magnitude variance here is above 4.82486438751. A rawZ mean above
							// 13.3877105713 returns TILT, and below that the split at
							// 5.63325643539 leads to further rawZ and rawX tests. Example:
							// magnitude variance 6.0, rawX variance 5.0, rawZ mean 10.0 and rawZ
							// standard deviation 4.0 pass the cuts at 13.1942062378, 9.34199047089
							// and 11.6549720764 and return RUN.
							if (features.rawZ.getMean() <= 13.3877105713) {
								if (features.magnitude.getVariance() <= 5.63325643539) {
									if (features.rawZ.getMean() <= 9.61698722839) {
										if (features.rawX.getVariance() <= 3.63266038895) {
											return PhysicalActivity.RUN;
										} else {
											if (features.rawX.getVariance() <=
													4.03581237793) {
												return PhysicalActivity.RUN;
											} else {
												if (features.rawZ.getMean() <=
														9.1837720871) {
													if (features.rawX.getVariance() <=
															6.08028125763) {
														return PhysicalActivity.RUN;
													} else {
														return PhysicalActivity.RUN;
													}
												} else {
													return PhysicalActivity.RUN;
												}
											}
										}
									} else {
										return PhysicalActivity.RUN;
									}
								} else {
									if (features.rawZ.getMean() <= 13.1942062378) {
										if (features.rawX.getVariance() <=
												9.34199047089) {
											if (features.rawZ.getMean() <=
													11.6549720764) {
												if (features.rawZ.getStdDev() <=
														4.66716766357) {
													return PhysicalActivity.RUN;
												} else {
													if (features.magnitude.getVariance() <=
															5.78758096695) {
														return PhysicalActivity.RUN;
													} else {
														if (features.rawZ.getMean() <=
																10.1688947678) {
															return PhysicalActivity.RUN;
														} else {
															return PhysicalActivity.RUN;
														}
													}
												}
											} else {
												return PhysicalActivity.RUN;
											}
										} else {
											return PhysicalActivity.RUN;
										}
									} else {
										return PhysicalActivity.RUN;
									}
								}
							} else {
								return PhysicalActivity.TILT;
							}
						}
					} else {
						return PhysicalActivity.TILT;
					}
				}
			}
		}
	}
}
